/*
 * Sends task list events to observers through one lazily created shared instance. New task lists,
 * requests to open the list and update requests each go out as their own event object.
 */
package de.velnerex.crm.module.bpm;

import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.Observable;

public class TaskListObservable extends Observable {

    private static TaskListObservable INSTANCE = null;

    private TaskListObservable() {}

    /** Creates singleton instance {@link TaskListObservable}
     * @return singleton instance
     */
    public static TaskListObservable getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TaskListObservable();
        }
        return INSTANCE;
    }

    public void handleTaskListBadgeCount(ArrayList<TaskListItemParcelable> tasks) {
        // notifyObservers sends nothing unless setChanged runs first; observers are called on the
        // calling thread.
        setChanged();
        notifyObservers(new TaskListEvent(tasks));
    }

    public void openTaskList(String taskListType, boolean showCtiCalls) {
        setChanged();
        notifyObservers( new TaskListOpenEvent(taskListType, showCtiCalls));
    }

    public void updateTaskList() {
        setChanged();
        notifyObservers( new UpdateTaskListEvent() ) ;
    }
}
