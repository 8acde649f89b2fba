/*
 * Discards every selected task list entry by sending one REMOVE command per entry in a single
 * command chain. The base class then finishes the action mode. The action uses the delete icon,
 * the discard label, and is offered in multi-selection mode.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.TaskListActionCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoveTaskAction extends TaskListAction {

	public RemoveTaskAction(EntryActionDelegate<TaskListItemParcelable> actionDelegate) {
		super(actionDelegate);
	}

	@Override
	public void execute(RetainedFragment retainedFragment) {
		List command = new ArrayList<>();
		// An empty selection produces an empty command list.
		for (TaskListItemParcelable itemParcelable : getSelectedEntries())
			command.add(new TaskListActionCommand(itemParcelable, TaskListActionCommand.Action.REMOVE));
		retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, command);
		super.execute(retainedFragment);
	}

	@Override
	public int getDrawableRes() {
		return R.drawable.ic_delete;
	}

	@Override
	public int getStringRes() {
		return R.string.discard;
	}

	@Override
	public boolean hasInTypeMultiSelectionMode() {
		return true;
	}
}
