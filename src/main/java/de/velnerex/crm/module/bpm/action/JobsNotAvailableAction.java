/*
 * Serves as the open action for job kinds and tells the user that the item action is not available
 * instead of opening anything. It collapses the inbox menu item, builds an info-level notification
 * from the taskListView_itemActionNotAvaialable string, publishes it through the DefaultObservable
 * singleton and then calls TaskListAction.execute. No command chain is created.
 */
package de.velnerex.crm.module.bpm.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;

public class JobsNotAvailableAction extends TaskListAction {

    public JobsNotAvailableAction(EntryActionDelegate<TaskListItemParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        final CursorMainFragment mainFragment = ((CursorMainFragment)retainedFragment.getTargetFragment());
        mainFragment.mMenuItemInbox.collapseActionView();

        // Info status with mIsUserChange set; the ValidVO and an InfoNotificationMessage tagged
        // JobsNotAvailable are wrapped together with the main fragment's tag.
        final ValidVO validVO = new ValidVO();
        validVO.mIsUserChange = true;
        validVO.status = ValidVO.STATUS.INFO;
        final NotificationMessageEvent event = new NotificationMessageEvent(validVO,
                new InfoNotificationMessage(retainedFragment.getString(R.string.taskListView_itemActionNotAvaialable),
                        "JobsNotAvailable"), mainFragment.getTag(), "", true);
        // Publishing goes through the shared singleton rather than through the fragment.
        DefaultObservable.getInstance().handleNotificationMessage(event);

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

    @Override
    public boolean hasInTypeMultiSelectionMode() {
        return false;
    }
}
