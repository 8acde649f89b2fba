/*
 * Holds a context list level fragment and a new position given at construction; its result
 * handling adds nothing to the base command and passes the success flag straight through.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.search.AbstractContextListLevelFragment;

public class ReselectEntryCommand extends AbstractCommand {


    private AbstractContextListLevelFragment mDependentWorkSpaceListLevelFragment;
    private int mNewPosition;

    public ReselectEntryCommand(AbstractContextListLevelFragment dependentWorkSpaceListLevelFragment, int newPosition) {
        this.mDependentWorkSpaceListLevelFragment = dependentWorkSpaceListLevelFragment;
        this.mNewPosition = newPosition;
    }

    @Override
    protected void handleResultCommandCall(boolean isSuccessful) {
        super.handleResultCommandCall(isSuccessful);
    }
}
