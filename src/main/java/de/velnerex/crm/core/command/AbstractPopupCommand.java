/*
 * Popup command base: its worker step suspends the owning chain, and its UI step registers a popup
 * handler with the retained fragment and sends it this command.
 */
package de.velnerex.crm.core.command;

import android.os.Message;

import de.velnerex.crm.module.view.handler.PauseHandler;
import de.velnerex.crm.module.view.handler.PopupMessageHandler;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

public abstract class AbstractPopupCommand extends AbstractCommand {
    public DialogConfigurationVO mDialogConfigVO;

    @Override
    protected boolean handleResultInUI(){
        handlePopup();

        return super.handleResultInUI();
    }

    /**
     * Requires a chain, since getCommandChain() is dereferenced; CommandChain.run then waits after
     * this command until resume() clears the suspension.
     */
    @Override
    protected boolean runCommandCall(){
        // suspend the CommandChain to handle popups first
        getCommandChain().suspend();

        return super.runCommandCall();
    }

    protected void handlePopup() {
        PauseHandler handler = new PopupMessageHandler();
        mRetainedFragment.setPauseHandler(handler);

        Message mLastMessage = handler.obtainMessage(CommandPauseHandler.MSG_SUCCESS, AbstractPopupCommand.this);
        handler.sendMessage(mLastMessage);
    }
}
