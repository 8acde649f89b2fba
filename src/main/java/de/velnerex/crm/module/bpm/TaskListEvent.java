/*
 * Carries a task list from TaskListObservable.handleTaskListBadgeCount to observers;
 * TaskListLevelFragment.update replaces its list content with it.
 */
package de.velnerex.crm.module.bpm;

import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;

public class TaskListEvent {

    private ArrayList<TaskListItemParcelable> mTasks;

    public TaskListEvent(ArrayList<TaskListItemParcelable> tasks) {
        this.mTasks = tasks;
    }

    public ArrayList<TaskListItemParcelable> getTasks() {
        return mTasks;
    }
}
