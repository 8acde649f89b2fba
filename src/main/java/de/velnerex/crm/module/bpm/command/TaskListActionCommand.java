/*
 * Sends one action on one task list entry as a PUT to tasklist/v1/tasks, with path params added in
 * this order: task type name, entry id, action name. For example, marking NEWS entry "7" read
 * gives NEWS, 7, MARK_READ_UNREAD.
 */
package de.velnerex.crm.module.bpm.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

public class TaskListActionCommand extends AbstractRestCommand<TaskListItemParcelable, String> {

	/**
	 * Constant names are sent verbatim, so renaming one changes the request.
	 */
	public enum Action {
		MARK_READ_UNREAD, DONE, REMIND_LATER, REMOVE
	}

	public TaskListActionCommand(TaskListItemParcelable itemParcelable, Action action) {
		super("tasklist/v1/tasks", RestHttpRequestMethod.PUT, TaskListItemParcelable.class, "");
		mPathParams.add(itemParcelable.taskType.name());
		mPathParams.add(itemParcelable.id);
		mPathParams.add(action.name());
	}
}
