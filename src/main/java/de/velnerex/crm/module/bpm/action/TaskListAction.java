/*
 * Base for task list entry actions. Its execute only closes the task list fragment's action mode,
 * so subclasses submit their commands first and call super last. Defaults are: not available
 * offline, no multi-selection, and 0 for both resources. setSelectedEntries lets a caller supply
 * the selection directly, as the auto-open path in QueryTaskListCommand does.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.TaskListLevelFragment;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.List;

public class TaskListAction extends AbstractEntryAction<TaskListItemParcelable> {

	public TaskListAction(EntryActionDelegate<TaskListItemParcelable> actionDelegate) {
		super(actionDelegate);
	}

	@Override
	public void execute(RetainedFragment retainedFragment) {
		// The instanceof check makes any other target, including null, skip closing the action
		// mode.
		if(retainedFragment.getTargetFragment() instanceof CursorMainFragment) {
			// The fragment is found by the tag "TaskListFragment" through the activity's support
			// fragment manager; the cast requires that tag to belong to a TaskListLevelFragment.
			TaskListLevelFragment fragment = (TaskListLevelFragment)((CursorMainFragment)retainedFragment.getTargetFragment()).getActivity().getSupportFragmentManager().findFragmentByTag("TaskListFragment");
			if(fragment != null)
				fragment.finishActionMode();
		}
	}

	@Override
	public boolean isAvailableOffline() {
		return false;
	}

	public boolean hasInTypeMultiSelectionMode() {
		return false;
	}

	public boolean hasMultiSelectionMode() {
		return false;
	}

	@Override
	public int getDrawableRes() {
		// 0 means no resource here; concrete actions override both getters.
		return 0;
	}

	@Override
	public int getStringRes() {
		return 0;
	}

	/**
	 * Writes the inherited mSelectedEntries field directly, bypassing the delegate.
	 */
	public void setSelectedEntries(List<TaskListItemParcelable> selectedEntries) {
		this.mSelectedEntries = selectedEntries;
	}
}
