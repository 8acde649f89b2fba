/*
 * Builds one REMIND_LATER TaskListActionCommand for each selected entry, hands the list to the
 * command controller as a single chain, then calls TaskListAction.execute. REMIND_ACTIVITY tasks
 * offer this action.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.TaskListActionCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;

public class LaterTaskRemindActivityAction extends TaskListAction {

    public LaterTaskRemindActivityAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        ArrayList commands = new ArrayList<>();
        // Iterates the selection directly, so the selection must be non-null; an empty selection
        // gives an empty chain.
        for (TaskListItemParcelable parcelable : getSelectedEntries()) {
            commands.add(new TaskListActionCommand(parcelable, TaskListActionCommand.Action.REMIND_LATER));
        }
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commands);

        super.execute(retainedFragment);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_reminder;
    }

    @Override
    public int getStringRes() {
        return R.string.taskListView_action_remindLater;

    }

    /**
     * True, so addAction keeps this action on a multi selection when the caller allows in-type
     * multi selection.
     */
    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return true;
    }
}
