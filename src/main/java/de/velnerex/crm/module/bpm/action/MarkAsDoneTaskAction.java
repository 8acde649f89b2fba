/*
 * Queues one DONE TaskListActionCommand for each selected entry in a single chain, then calls
 * TaskListAction.execute. REMIND_ACTIVITY tasks offer this action.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.TaskListActionCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;

public class MarkAsDoneTaskAction extends TaskListAction {

    public MarkAsDoneTaskAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        ArrayList commands = new ArrayList<>();
        // An empty selection still creates an empty chain, unlike the read/unread action, which
        // skips the chain in that case.
        for (TaskListItemParcelable parcelable : getSelectedEntries()) {
            commands.add(new TaskListActionCommand(parcelable, TaskListActionCommand.Action.DONE));
        }
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commands);

        super.execute(retainedFragment);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_done;
    }

    @Override
    public int getStringRes() {
        return R.string.taskListView_action_activity_done;
    }

    /**
     * True, so it is allowed on multi selections when addAction permits in-type multi selection.
     */
    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return true;
    }
}
