/*
 * Toggles read state in one direction for the whole selection. If any selected entry is read, the
 * action becomes mark unread and only the read entries get a MARK_READ_UNREAD command; otherwise
 * it marks read and every entry qualifies. The direction is worked out in the constructor for the
 * label and icon, and again in execute. BPMN entries are never sent, and no chain starts when
 * nothing qualifies.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.bpm.command.TaskListActionCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.util.ArrayList;
import java.util.List;

public class MarkReadUnreadTaskAction extends TaskListAction {
    /**
     * True when at least one selected entry is read; it decides the label, the icon and which
     * entries are sent.
     */
    private boolean mMarkRead;

    public MarkReadUnreadTaskAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
        // A null delegate skips the scan and leaves mMarkRead false, so the action reads as mark
        // read.
        if (delegate == null) {
            return;
        }
        List<TaskListItemParcelable> parcelables = getSelectedEntries();
        mMarkRead = false;
        for (TaskListItemParcelable parcelable : parcelables) {
            if (parcelable.isRead) {
                mMarkRead = true;
                break;
            }
        }
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        List<TaskListItemParcelable> parcelables = getSelectedEntries();
        // Recomputed so that the direction follows the selection as it is when the action runs.
        mMarkRead = false;
        for (TaskListItemParcelable parcelable : parcelables) {
            if (parcelable.isRead) {
                mMarkRead = true;
                break;
            }
        }

        ArrayList commands = new ArrayList<>();
        for (TaskListItemParcelable parcelable : parcelables) {
            // Example: a selection of read, unread and read BPMN gives mMarkRead true, so only the
            // first entry is sent; the unread one already has the target state and the BPMN one is
            // excluded.
            if (parcelable.isRead == mMarkRead && !parcelable.taskType.isBpmn()) {
                commands.add(new TaskListActionCommand(parcelable, TaskListActionCommand.Action.MARK_READ_UNREAD));
            }
        }
        // Skips the command controller when nothing qualifies, e.g. when only BPMN tasks are
        // selected.
        if (commands.size() > 0) {
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commands);
        }

        super.execute(retainedFragment);
    }

    @Override
    public int getStringRes() {
        return mMarkRead ? R.string.taskListView_action_markUnread : R.string.taskListView_action_markRead;
    }

    @Override
    public int getDrawableRes() {
        return mMarkRead ? R.drawable.ic_unread : R.drawable.ic_read;
    }

    /**
     * True, so addAction keeps it for any selection size.
     */
    @Override
    public boolean hasMultiSelectionMode() {
        return true;
    }
}
