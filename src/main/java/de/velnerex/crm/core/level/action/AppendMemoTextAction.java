/*
 * Confirm button for the memo editor level. It builds a two-command batch: a tab selection for the
 * level container, then a HandleMemoEditorTextCommand. That second command carries the edited text
 * plus the source tag and attribute metadata taken from the fragment's arguments. The memo
 * fragment runs both commands in that order. The button works offline and has no title.
 */
package de.velnerex.crm.core.level.action;

import android.widget.EditText;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.HandleMemoEditorTextCommand;
import de.velnerex.crm.core.level.command.LevelContainerTabSelectionCommand;
import de.velnerex.crm.module.entity.MemoViewLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.ArrayList;

public class AppendMemoTextAction implements IButtonAction{

    private MemoViewLevelFragment mMemoViewLevelFragment;
    private EditText editTextMemo;

    public AppendMemoTextAction(MemoViewLevelFragment aMemoViewLevelFragment, EditText editTextMemo) {
        mMemoViewLevelFragment = aMemoViewLevelFragment;
        this.editTextMemo = editTextMemo;
    }


    @Override
    public void execute(RetainedFragment aRetainedFragment) {
        // If the fragment's arguments have no "attributeMetadata" entry, metaData is null here.
        AttributeMetaDataParcelable metaData = (AttributeMetaDataParcelable) mMemoViewLevelFragment.getArguments().getParcelable("attributeMetadata");
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        AbstractLevelFragment.RetainedVO retainedVO = mMemoViewLevelFragment.getRetainedVO();

        commands.add(new LevelContainerTabSelectionCommand(mMemoViewLevelFragment, retainedVO.mLevelContainerFragment));
        // Unlike the HTML variant, the text is passed exactly as typed, with no line-break
        // conversion. The command is added even when the text is empty.
        commands.add(new HandleMemoEditorTextCommand(editTextMemo.getText().toString(), mMemoViewLevelFragment.getArguments().getString("sourceTag"), metaData));

        mMemoViewLevelFragment.executeCommand(commands);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_done;
    }

    @Override
    public int getStringRes() {
        // 0 means there is no title string resource.
        return 0;
    }
}
