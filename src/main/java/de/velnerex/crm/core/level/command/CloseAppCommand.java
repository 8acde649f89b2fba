package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.util.Utilities;

/**
 * Drops all pending command chains and closes the app through its activity; both steps are skipped
 * when the target fragment has no activity.
 */
public class CloseAppCommand extends AbstractCommand {
    @Override
    protected boolean handleResultInUI() {
        if(mRetainedFragment.getTargetFragment().getActivity() != null){
            mRetainedFragment.getCommandLogicController().disposeCommandChains();

            Utilities.closeApp(mRetainedFragment.getTargetFragment().getActivity());
        }
        return super.handleResultInUI();
    }
}
