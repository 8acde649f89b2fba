/*
 * Delegates action lookup to the TaskType given at construction, which decides which actions
 * apply. The shorter overloads default multi-selection to true, and the no-argument one also
 * passes a null delegate.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.List;

public class TaskListActionLogicController {

	private TaskType mStrategy;

	public TaskListActionLogicController(TaskType strategy) {
		mStrategy = strategy;
	}

	public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate, boolean isMultiSelectionMode){
		return mStrategy.resolveActions(delegate, isMultiSelectionMode);
	}

	public List<AbstractEntryAction> resolveActions(EntryActionDelegate<TaskListItemParcelable> delegate){
		return mStrategy.resolveActions(delegate, true);
	}

	public List<AbstractEntryAction> resolveActions(){
		// Passes no delegate, so callers of the resulting actions must set the selection
		// themselves, as QueryTaskListCommand does through setSelectedEntries.
		return mStrategy.resolveActions(null, true);
	}

}
