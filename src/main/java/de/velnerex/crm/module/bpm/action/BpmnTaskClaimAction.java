/*
 * Claims a selected BPMN task. It collapses the inbox menu item on the target fragment, which must
 * be a CursorMainFragment, builds a chain with one ClaimTaskDataCommand for the first selected
 * entry, hands the chain to the command controller and then runs TaskListAction.execute.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.ClaimTaskDataCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.List;

public class BpmnTaskClaimAction extends TaskListAction {

    public BpmnTaskClaimAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        ((CursorMainFragment)retainedFragment.getTargetFragment()).mMenuItemInbox.collapseActionView();

        // Only the first selected entry is claimed, even when more are selected.
        ArrayList commandList = new ArrayList<>();
        List<TaskListItemParcelable> parcelables = getSelectedEntries();
        // With a null or empty selection the chain is still created, just empty.
        if (parcelables != null && parcelables.size() > 0) {
            TaskListItemParcelable parcelable = parcelables.get(0);
            commandList.add(new ClaimTaskDataCommand(parcelable.id));
        }
        retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandList);

        super.execute(retainedFragment);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_assign_me;
    }

    @Override
    public int getStringRes() {
        return R.string.taskList_assign_to_me_process;
    }

    /**
     * False, so on a multi selection addAction drops this action unless its general
     * multi-selection mode is on.
     */
    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return false;
    }
}
