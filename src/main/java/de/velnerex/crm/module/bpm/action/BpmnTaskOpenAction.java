/*
 * Opens a BPMN task. It collapses the inbox menu item on the CursorMainFragment target, queues one
 * GetTaskDataCommand for the first selected entry's id, starts the chain and then calls
 * TaskListAction.execute. TaskType uses it as the base action for every kind whose name starts
 * with BPMN.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.GetTaskDataCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.List;

public class BpmnTaskOpenAction extends TaskListAction {

    public BpmnTaskOpenAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        ((CursorMainFragment)retainedFragment.getTargetFragment()).mMenuItemInbox.collapseActionView();

        ArrayList commandList = new ArrayList<>();
        List<TaskListItemParcelable> parcelables = getSelectedEntries();
        // Extra selections are ignored; a null or empty selection yields an empty chain.
        if (parcelables != null && parcelables.size() > 0) {
            TaskListItemParcelable parcelable = parcelables.get(0);
            commandList.add(new GetTaskDataCommand(parcelable.id));
        }
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandList);

        super.execute(retainedFragment);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_open;
    }

    @Override
    public int getStringRes() {
        return R.string.taskListView_action_open;
    }

    /**
     * False, so on a multi selection this action appears only if the general multi-selection mode
     * allows it.
     */
    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return false;
    }
}
