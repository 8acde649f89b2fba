/*
 * Handler that, when a message carrying a command arrives, runs that command's UI-side result
 * step.
 */
package de.velnerex.crm.core.command;

import android.os.Message;

import de.velnerex.crm.module.view.handler.PauseHandler;

public class CommandPauseHandler extends PauseHandler {
    public static final int MSG_SUCCESS = 1;

    @Override
    protected void processMessage(Message msg) {
        if(msg.obj instanceof AbstractCommand){
            AbstractCommand command = (AbstractCommand) msg.obj;

            // Only MSG_SUCCESS is acted on; other what values and non-command objects are ignored.
            switch (msg.what) {
                case MSG_SUCCESS:
                    command.handleResultInUI();

            }
        }
    }

    @Override
    protected boolean storeMessage(Message message) {
        return true;
    }
}
