/*
 * Shows a memo attribute value in an EditText inside a level fragment, with a floating action
 * button that appends memo text. The initial value, editability, source tag and attribute metadata
 * travel in the fragment arguments set by newInstance. When the level is about to close and the
 * text differs from the initial value, beforeClose appends a confirmation popup command to the
 * pending command and returns false. The dialog callbacks then resume every suspended command
 * chain; on yes, each chain first gets a command appended that hands the edited text on.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.AppendMemoTextAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.HandleMemoEditorTextCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.List;

public class MemoViewLevelFragment extends AbstractFabLevelFragment implements ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {

    /**
     * Bound in onCreateView and null before that, which is why beforeClose checks it before
     * comparing text.
     */
    private EditText mEditTextMemo;

    /**
     * bandId is stored as a string under fragmentTag. value is kept under webview_value and later
     * serves as the baseline that beforeClose compares the edited text against.
     */
    public static MemoViewLevelFragment newInstance(AttributeMetaDataParcelable attr, String value, boolean isEditable, int bandId, String sourceTag) {

        MemoViewLevelFragment memoViewFragment = new MemoViewLevelFragment();

        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(bandId));
        args.putString("webview_value", value);
        args.putString("sourceTag", sourceTag);
        args.putParcelable("attributeMetadata", attr);
        args.putBoolean("editable", isEditable);
        memoViewFragment.setArguments(args);

        return memoViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mEditTextMemo = rootView.findViewById(R.id.textView_memo);

        // Read-only memos get grey text and a null key listener, so the text is still shown but
        // key input is ignored. Editable ones stay black.
        boolean isEditable = getArguments().getBoolean("editable");
        mEditTextMemo.setText(getArguments().getString("webview_value"));
        mEditTextMemo.setTextColor(ContextCompat.getColor(getActivity(), isEditable ? R.color.black : R.color.color_grey));
        if (!isEditable) {
            mEditTextMemo.setKeyListener(null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Create fab and resolve click listener
        initFabActions(getView());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void resolveActionStrategy(View rootView) {

        // The only FAB action for this level appends memo text to mEditTextMemo. The
        // isUpdateFragmentVisible flag is not consulted.
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean isUpdateFragmentVisible) {

                List<IButtonAction> actions = new ArrayList<IButtonAction>();
                actions.add(new AppendMemoTextAction(MemoViewLevelFragment.this, mEditTextMemo));
                return actions;
            }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_memo;
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard before the superclass call, while getView() still returns the
        // memo view.
        Utilities.hideKeyBoardFrom(getContext(), getView());
        super.onDestroyView();
    }

    @Override
    public String getDisplayName(Context context) {
        // The title comes from the attribute metadata's displayName, passed through text2Html.
        return Utilities.text2Html(((AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata")).displayName);
    }

    @Override
    public Drawable getExtendedLevelIcon(Context context) {
        // The extended icon is resolved from the metadata's entityName rather than from a fixed
        // resource.
        return Utilities.resolveDrawable(context, ((AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata")).entityName);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_document);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    @Override
    public boolean beforeClose(final AbstractCommand command) {

        // Compares the current text with the webview_value argument. An unchanged memo, or a view
        // not yet created, lets the level close at once by returning true.
        if (mEditTextMemo != null && !mEditTextMemo.getText().toString().equals(getArguments().getString("webview_value"))) {

            final DialogConfigurationVO configurationVO = new DialogConfigurationVO();

            configurationVO.mDialogTagForListener = getTag();
            configurationVO.mDialogCallerId =
                    DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

            configurationVO.mMessage = MemoViewLevelFragment.this.getString(R.string.memoView_addComment_message);
            configurationVO.mTitle = MemoViewLevelFragment.this.getString(R.string.memoView_addComment_title);

            configurationVO.mPositiveButtonText = MemoViewLevelFragment.this.getString(R.string.yes);
            configurationVO.mNegativeButtonText = MemoViewLevelFragment.this.getString(R.string.no);

            // The popup command is appended after the command that asked to close. Returning false
            // stops the close here, and the dialog callbacks below resume any suspended chain.
            ArrayList<AbstractCommand> handlePopupCommands = new ArrayList<AbstractCommand>();

            handlePopupCommands.add(new HandlePopupCommand(configurationVO));

            CommandLogicController.
                    getINSTANCE().
                    appendCommandsTo(command, handlePopupCommands);

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();

        // The controller is reached through the retained fragment here, while beforeClose uses the
        // CommandLogicController singleton.
        CommandLogicController controller = getRetainedVO().mRetainedFragment.getCommandLogicController();
        for (CommandChain chain : controller.getCommandChains()) {
            // Each suspended chain gets a HandleMemoEditorTextCommand appended after its current
            // command before it is resumed. The command carries the edited text, the source tag
            // and the metadata.
            if (chain.isSuspended()) {

                String memoText = mEditTextMemo.getText().toString();
                AbstractCommand handleMemoEditorTextCommand =
                        new HandleMemoEditorTextCommand(memoText, getArguments().getString("sourceTag"), (AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata"));

                handleMemoEditorTextCommand.mContext = getActivity();

                ArrayList<AbstractCommand> followCommands = new ArrayList<>();

                followCommands.add(handleMemoEditorTextCommand);

                CommandLogicController.
                        getINSTANCE().
                        appendCommandsTo(chain.getCurrentCommand(), followCommands);

                chain.resume();
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();

        CommandLogicController controller = getRetainedVO().mRetainedFragment.getCommandLogicController();
        for (CommandChain chain : controller.getCommandChains()) {
            // Answering no resumes suspended chains without appending anything, so the edited text
            // is not handed on.
            if (chain.isSuspended()) {
                chain.resume();
            }
        }
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        // Neutral only dismisses the dialog and leaves suspended chains suspended.
        dialog.dismiss();
    }
}
