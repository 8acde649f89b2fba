package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.util.Utilities;

/**
 * Drops all pending command chains and starts the login activity, but only while the target
 * fragment is still attached to an activity.
 */
public class BackToLoginCommand extends AbstractCommand {

    @Override
    protected boolean handleResultInUI() {
        if(mRetainedFragment.getTargetFragment().getActivity() != null){
            mRetainedFragment.getCommandLogicController().disposeCommandChains();

            Utilities.startLoginActivity(mRetainedFragment.getTargetFragment().getActivity());
        }
        return super.handleResultInUI();
    }
}
