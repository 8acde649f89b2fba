/*
 * Runs a task-list action on a fixed set of tasks in the UI step. The stored tasks become the
 * action's selected entries, and the action then runs against the retained fragment.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.List;

/**
 * Command to perform an action on a task
 */
public class PerformActionOnTaskCommand extends AbstractCommand {

    private TaskListAction mAction;
    private List<TaskListItemParcelable> mTasks;

    public PerformActionOnTaskCommand(TaskListAction action, List<TaskListItemParcelable> tasks) {
        this.mAction = action;
        this.mTasks = tasks;
    }

    @Override
    protected boolean handleResultInUI() {
        // The selection is set before execute so that the run works on these tasks.
        mAction.setSelectedEntries(mTasks);
        mAction.execute(mRetainedFragment);

        return super.handleResultInUI();
    }
}
