/*
 * Claims the first selected BPMN task and then loads it. After collapsing the inbox menu item on
 * the CursorMainFragment target, it queues a claim command followed by a data fetch for the same
 * id, starts the chain and ends with TaskListAction.execute. Any further selected entries are
 * ignored.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.ClaimTaskDataCommand;
import de.velnerex.crm.module.bpm.command.GetTaskDataCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.List;

public class BpmnTaskClaimAndEditAction extends TaskListAction {

    public BpmnTaskClaimAndEditAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        ((CursorMainFragment)retainedFragment.getTargetFragment()).mMenuItemInbox.collapseActionView();

        ArrayList commandList = new ArrayList<>();

        List<TaskListItemParcelable> parcelables = getSelectedEntries();
        if (parcelables != null && parcelables.size() > 0) {
            TaskListItemParcelable parcelable = parcelables.get(0);
            // The claim is listed ahead of the fetch, so the chain receives the claim first; with
            // no selection the chain is created empty.
            commandList.add(new ClaimTaskDataCommand(parcelable.id));
            commandList.add(new GetTaskDataCommand(parcelable.id));
        }
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandList);

        super.execute(retainedFragment);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_edit;
    }

    @Override
    public int getStringRes() {
        return R.string.taskList_edit_process;
    }

    /**
     * Kept out of in-type multi selection, like the claim-only action.
     */
    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return false;
    }
}
