/*
 * Queues one REMOVE TaskListActionCommand for each selected entry in a single chain and then calls
 * TaskListAction.execute. NOTIFICATION tasks offer this as their done action.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.TaskListActionCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;

public class MarkAsDoneNotificationTaskAction extends TaskListAction {

    public MarkAsDoneNotificationTaskAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        ArrayList commands = new ArrayList<>();

        // Every selected entry is included, whatever its kind.
        for (TaskListItemParcelable parcelable : getSelectedEntries()) {
            commands.add(new TaskListActionCommand(parcelable, TaskListActionCommand.Action.REMOVE));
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
        return R.string.taskListView_action_notification_done;
    }

    /**
     * True, so addAction keeps it on a multi selection when in-type multi selection is allowed.
     */
    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return true;
    }
}
