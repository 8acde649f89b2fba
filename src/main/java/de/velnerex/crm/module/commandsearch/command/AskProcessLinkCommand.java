/*
 * Shows a confirm dialog asking whether to open a detected link or discard it, using the given
 * fragment's fragment manager when the command's UI step runs.
 */
package de.velnerex.crm.module.commandsearch.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class AskProcessLinkCommand extends AbstractCommand{

    private CursorMainFragment mCursorMainFragment;

    public AskProcessLinkCommand(CursorMainFragment p_cursorMainFragment) {
        mCursorMainFragment = p_cursorMainFragment;
    }


    @Override
    protected boolean handleResultInUI() {

        DialogConfigurationVO tmpConfigurationVO = new DialogConfigurationVO();
        // The fragment's own tag is stored as the listener target, and the same literal
        // EXECUTE_LINK_ACTION serves as both the caller id and the tag passed to show below.
        tmpConfigurationVO.mDialogTagForListener = mCursorMainFragment.getTag();
        tmpConfigurationVO.mDialogCallerId = "EXECUTE_LINK_ACTION";
        tmpConfigurationVO.mMessage = mCursorMainFragment.getString(R.string.linkHandling_linkFound_message);
        tmpConfigurationVO.mTitle = mCursorMainFragment.getString(R.string.linkHandling_linkFound_title);
        tmpConfigurationVO.mPositiveButtonText = mCursorMainFragment.getString(R.string.openLink);
        tmpConfigurationVO.mNegativeButtonText = mCursorMainFragment.getString(R.string.linkHandling_discardLink);

        ConfirmMessageDialogFragment newFragment = ConfirmMessageDialogFragment.newInstance(tmpConfigurationVO);
        newFragment.show(mCursorMainFragment.getFragmentManager(), "EXECUTE_LINK_ACTION");

        // The dialog is only shown here; the base class result is returned unchanged.
        return super.handleResultInUI();
    }

}
