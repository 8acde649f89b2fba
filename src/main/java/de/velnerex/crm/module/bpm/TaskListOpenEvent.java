/*
 * Carries the task list type and the showCtiCalls flag that TaskListObservable.openTaskList sends
 * to observers, for the two getters.
 */
package de.velnerex.crm.module.bpm;

public class TaskListOpenEvent {

    private String mTaskListType;
    private boolean mShowCtiCalls;

    public TaskListOpenEvent(String taskListType, boolean showCtiCalls) {
        this.mTaskListType = taskListType;
        this.mShowCtiCalls = showCtiCalls;
    }

    public String getTaskListType() {
        return mTaskListType;
    }

    public boolean isShowCtiCalls() { return mShowCtiCalls; }

}
