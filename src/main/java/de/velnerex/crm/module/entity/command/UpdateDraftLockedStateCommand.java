/*
 * Stores the locked flag for one draft, identified by its key, through WorkSpaceLogicController
 * during the command call, then returns the base command's result.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;

public class UpdateDraftLockedStateCommand extends AbstractCommand {

    private String mDraftPk;
    private boolean mLocked;

    public UpdateDraftLockedStateCommand(String draftPk, boolean locked) {
        mDraftPk = draftPk;
        mLocked = locked;
    }

    @Override
    protected boolean runCommandCall() {
        WorkSpaceLogicController.updateDraftLockState(mDraftPk, mLocked);
        return super.runCommandCall();
    }
}
