/*
 * Prepares a yes/no confirmation popup warning that a search is cost intensive, with its title,
 * message and button texts read from string resources through the given Context.
 */
package de.velnerex.crm.module.search.command;

import android.content.Context;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractPopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public class VerifyUseCostCommand extends AbstractPopupCommand {

    public VerifyUseCostCommand(Context context, String dialogTagForListener) {
        super();

        DialogConfigurationVO dialogVO = new DialogConfigurationVO();
        dialogVO.mTitle = context.getString(R.string.costIntensiveSearch_title);
        dialogVO.mMessage = context.getString(R.string.costIntensiveSearch_message);
        dialogVO.mPositiveButtonText = context.getString(R.string.yes);
        dialogVO.mNegativeButtonText = context.getString(R.string.no);
        // The listener tag comes from the caller, while the caller id is fixed to the confirm
        // dialog fragment constant.
        dialogVO.mDialogTagForListener = dialogTagForListener;
        dialogVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;

        mDialogConfigVO = dialogVO;
    }
}
