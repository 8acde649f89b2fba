/*
 * Confirm button for the HTML editor level. It turns the typed text's line breaks into <br> tags
 * and builds a batch of commands: first a tab selection for the level container, then, if any text
 * remains, a HandleHtmlEditorTextCommand built from the fragment's arguments. The fragment runs
 * the whole batch. The button works offline and shows an icon with no title.
 */
package de.velnerex.crm.core.level.action;

import android.widget.EditText;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.command.HandleHtmlEditorTextCommand;
import de.velnerex.crm.core.level.command.LevelContainerTabSelectionCommand;
import de.velnerex.crm.module.entity.HtmlViewLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class AppendHtmlTextAction implements IButtonAction {

    private HtmlViewLevelFragment mHtmlViewLevelFragment;
    private EditText mEditView;

    public AppendHtmlTextAction(HtmlViewLevelFragment aHtmlViewLevelFragment, EditText anEditView) {
        mHtmlViewLevelFragment = aHtmlViewLevelFragment;
        mEditView = anEditView;
    }


    @Override
    public void execute(RetainedFragment aRetainedFragment) {

        // \R matches every line-break sequence, including \n, \r\n and \r. For example, "a\r\nb"
        // becomes "a<br>b", with one tag for each break.
        String text = mEditView.getText().toString().replaceAll("\\R", "<br>");
        ArrayList<AbstractCommand> commands = new ArrayList<>();
        AbstractLevelFragment.RetainedVO retainedVO = mHtmlViewLevelFragment.getRetainedVO();

        commands.add(new LevelContainerTabSelectionCommand(mHtmlViewLevelFragment, retainedVO.mLevelContainerFragment));

        // When the text is empty the editor command is skipped, so the batch only switches the
        // tab.
        if (!Utilities.isEmpty(text)) {
            // The current webview value, the source tag and the attribute metadata all come from
            // the fragment's arguments under these keys.
            commands.add(new HandleHtmlEditorTextCommand(mHtmlViewLevelFragment.getArguments().getString("webview_value"),
                    mHtmlViewLevelFragment.getArguments().getString("sourceTag"), (AttributeMetaDataParcelable) mHtmlViewLevelFragment.getArguments().getParcelable("attributeMetadata"), text));
        }

        mHtmlViewLevelFragment.executeCommand(commands);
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
