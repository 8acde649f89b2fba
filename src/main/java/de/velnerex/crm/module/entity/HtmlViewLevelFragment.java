/*
 * Shows an attribute's HTML value in a web view and, when opened as editable, adds a three-line
 * text field and an action that appends its text. If the user tries to close the level with text
 * still in the field, beforeClose queues a yes/no confirmation after the closing chain's
 * terminator and holds the close back. The dialog's answer then resumes every suspended command
 * chain; on yes it first appends a HandleHtmlEditorTextCommand carrying the text, with line breaks
 * turned into <br>. The arguments set in newInstance supply the URL, source tag and attribute
 * metadata to all of these steps.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.AppendHtmlTextAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.HandleHtmlEditorTextCommand;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HtmlViewLevelFragment extends AbstractWebViewLevelFragment implements ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener {
    private EditText mEditView;

    /**
     * sourceTag and webview_value are later passed on unchanged to the editor command built on a
     * positive answer.
     */
    public static HtmlViewLevelFragment newInstance(AttributeMetaDataParcelable draftAttributeMetaDataParcelable, String webViewValue,
                                                    boolean editable, int fragmentTagNumber, String focusableID) {
        HtmlViewLevelFragment f = new HtmlViewLevelFragment();

        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagNumber));
        args.putString("sourceTag", focusableID);
        args.putString("webview_value", webViewValue);
        args.putParcelable("attributeMetadata", draftAttributeMetaDataParcelable);
        args.putBoolean("editable", editable);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);

        boolean editable = getArguments().getBoolean("editable");
        mEditView = view.findViewById(R.id.webview_editView);

        // Non-editable levels hide the field with GONE, so it takes up no space in the layout.
        mEditView.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            // The cast assumes the field's parent is a LinearLayout. With min and max lines both
            // set to three, the field keeps a fixed three-line height while wrapping its content.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEditView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mEditView.setMaxLines(3);
            mEditView.setMinLines(3);
            mEditView.setLayoutParams(layoutParams);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The FAB actions are set up on the already inflated view before the superclass goes on
        // with its own activity-created handling.
        initFabActions(getView());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void resolveActionStrategy(View view) {
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean readonly) {
                List<IButtonAction> actions = new ArrayList<>();
                actions.add(new AppendHtmlTextAction(HtmlViewLevelFragment.this,mEditView));
                return actions;
            }
        };
    }

    @Override
    public String getDisplayName(Context context) {
        return Utilities.text2Html(((AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata")).displayName);
    }

    @Override
    public Drawable getExtendedLevelIcon(Context context) {
        return Utilities.resolveDrawable(context,((AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata")).entityName);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context,R.drawable.ic_document);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    @Override
    protected void handleWebView(boolean offlineFlag) {
        // offlineFlag is not consulted; the stored value is always loaded as a URL into the memo
        // web view.
        WebView webView = getView().findViewById(R.id.mWebView_memo);

        webView.loadUrl(getArguments().getString("webview_value"));
    }

    @Override
    public boolean beforeClose(AbstractCommand chainTerminatorCommand) {
        // Returning false holds the close back for now. The popup command is appended after
        // chainTerminatorCommand, and the dialog's answer later resumes the suspended chain. Empty
        // text lets the close go ahead at once.
        if(mEditView != null && !Utilities.isEmpty(mEditView.getText().toString())) {
            DialogConfigurationVO mConfirmationDialogConfiguration = new DialogConfigurationVO();
            // Ties the dialog to this fragment through the fragment's own tag.
            mConfirmationDialogConfiguration.mDialogTagForListener = getTag();
            mConfirmationDialogConfiguration.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
            mConfirmationDialogConfiguration.mMessage = getString(R.string.memoView_addComment_message);
            mConfirmationDialogConfiguration.mTitle = getString(R.string.memoView_addComment_title);
            mConfirmationDialogConfiguration.mPositiveButtonText = getString(R.string.yes);
            mConfirmationDialogConfiguration.mNegativeButtonText = getString(R.string.no);
            ArrayList<AbstractCommand> list = new ArrayList<>();
            list.add(new HandlePopupCommand(mConfirmationDialogConfiguration));
            CommandLogicController.getINSTANCE().appendCommandsTo(chainTerminatorCommand, list);
            return false;
        }
        return true;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        Collection<CommandChain> commandChains = getRetainedVO().mRetainedFragment.getCommandLogicController().getCommandChains();

        // Every suspended chain gets its own editor command, not just the first, so several
        // waiting chains would each receive the same text.
        for (CommandChain commandChain : commandChains) {
            if(commandChain.isSuspended()) {
                String value = mEditView.getText().toString();
                // \R matches any line break sequence, so a CRLF pair counts as one break: "a\r\nb"
                // becomes "a<br>b".
                value = value.replaceAll("\\R", "<br>");
                AbstractCommand command = new HandleHtmlEditorTextCommand(getArguments().getString("webview_value"),getArguments().getString("sourceTag"),
                        (AttributeMetaDataParcelable) getArguments().getParcelable("attributeMetadata"),
                        value);

                command.mContext = getActivity();
                ArrayList<AbstractCommand> cmdList = new ArrayList<>();
                cmdList.add(command);
                // Appending after the chain's current command puts the editor command next in line
                // before resume continues the chain.
                CommandLogicController.getINSTANCE().appendCommandsTo(commandChain.getCurrentCommand(), cmdList);
                commandChain.resume();
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        Collection<CommandChain> commandChains = getRetainedVO().mRetainedFragment.getCommandLogicController().getCommandChains();

        for (CommandChain commandChain : commandChains) {
            if(commandChain.isSuspended()) {
                // No command is added, so the chain continues without the typed text being stored.
                commandChain.resume();
            }
        }
    }

    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        // Only dismisses the dialog; any suspended chains stay suspended.
        dialog.dismiss();
    }

    @Override
    public int getWebViewResourceID() {
        return R.id.mWebView_memo;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_webview;
    }
}
