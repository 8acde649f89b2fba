/*
 * Turns popup messages into a confirmation dialog. The dialog is shown through the fragment
 * manager of the target of the command's retained fragment.
 */
package de.velnerex.crm.module.view.handler;

import android.os.Message;

import androidx.fragment.app.FragmentManager;

import de.velnerex.crm.core.command.AbstractPopupCommand;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

public class PopupMessageHandler extends PauseHandler {
    public static final int MSG_POPUP = 1;

    @Override
    protected void processMessage(Message msg) {
        // A message with any other what, or with a payload that is not an AbstractPopupCommand, is
        // dropped.
        if (msg.what == MSG_POPUP && msg.obj instanceof AbstractPopupCommand) {
            final AbstractPopupCommand command = (AbstractPopupCommand)msg.obj;
            FragmentManager manager = command.mRetainedFragment.getTargetFragment().getFragmentManager();
            // The caller id from the dialog config becomes the dialog fragment's tag.
            ConfirmMessageDialogFragment.newInstance(command.mDialogConfigVO).show(manager, command.mDialogConfigVO.mDialogCallerId);
        }
    }

    @Override
    protected boolean storeMessage(Message msg) {
        return true;
    }
}
