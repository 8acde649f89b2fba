/*
 * Hands the processing of stored drafts to DraftsLogicController, passing whether to run in the
 * background, whether locked drafts are included, and whether the server is reachable.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.DraftsLogicController;

/**
 * Executes command to handle stored drafts.
 * <p/>
 */
public class HandleDraftsCommand extends AbstractCommand {

    private boolean mBackground;
    private boolean mIncludeLocked;

    public HandleDraftsCommand(final boolean aBackground, final boolean aIncludeLocked) {
        mBackground = aBackground;
        mIncludeLocked = aIncludeLocked;
    }

    @Override
    protected boolean runCommandCall() {
        // The base call runs first, and its result is returned unchanged whatever handleDrafts
        // does.
        final boolean flag = super.runCommandCall();

        DraftsLogicController
                .handleDrafts(this, mRetainedFragment, mBackground, mIncludeLocked, mReachable);

        return flag;
    }


}
