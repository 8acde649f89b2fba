/*
 * Dials the number stored under the ctiNumber key of the first selected entry's metaInfo, then
 * calls TaskListAction.execute.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.util.Utilities;

public class MakeCtiCallTaskAction extends TaskListAction {

    public MakeCtiCallTaskAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // Needs at least one selected entry, since get(0) is read without a guard. If the key is
        // missing, nothing is dialed but execute still finishes. The value is cast to String.
        if (getSelectedEntries().get(0).metaInfo.containsKey("ctiNumber"))
            Utilities.startCallIntent(retainedFragment.getContext(), (String) getSelectedEntries().get(0).metaInfo.get("ctiNumber"));
        super.execute(retainedFragment);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_telephone_field;
    }

    /**
     * There is no hasInTypeMultiSelectionMode override, so multi-selection handling is left to
     * TaskListAction.
     */
    @Override
    public int getStringRes() {
        return R.string.quickStartItem_missedCalls;
    }
}
