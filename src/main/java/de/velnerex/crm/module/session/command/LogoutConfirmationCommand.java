/*
 * Builds the dialog configuration for the logout confirmation popup: a localized title and
 * message, a logout button and a cancel button. The given dialog tag tells the popup which
 * listener receives the answer.
 */
package de.velnerex.crm.module.session.command;

import android.content.Context;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractPopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class LogoutConfirmationCommand extends AbstractPopupCommand {

    public LogoutConfirmationCommand(Context _context, String _dialogTag) {
        DialogConfigurationVO configVO = new DialogConfigurationVO();

        configVO.mTitle = _context.getString(R.string.loginView_logout_title);
        configVO.mMessage = _context.getString(R.string.loginView_logout_message);
        configVO.mPositiveButtonText = _context.getString(R.string.logout);
        configVO.mNegativeButtonText = _context.getString(R.string.cancel);
        configVO.mDialogTagForListener = _dialogTag;
        // The caller id marks this dialog as a confirm-dialog fragment.
        configVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

        mDialogConfigVO = configVO;
    }

}
