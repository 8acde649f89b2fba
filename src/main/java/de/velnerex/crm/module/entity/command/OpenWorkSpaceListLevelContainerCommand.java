/*
 * Opens a level container showing the workspace list of one entity, or reports that the entity is
 * unavailable. The constructor packs all inputs into a WorkSpaceTableModelParcelable, which
 * getLevelFragment hands to the new fragment. beforeCommandCall checks availability first and only
 * continues with the base behaviour when the entity is available; otherwise it publishes an info
 * notification.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.AbstractOpenLevelContainerCommand;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

/**
 * This command opens a level container with the workspace list of the given entity,
 * or shows an info message if the entity is not available
 *
 */
public class OpenWorkSpaceListLevelContainerCommand extends AbstractOpenLevelContainerCommand<WorkSpaceListLevelFragment> {

    private final WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    public OpenWorkSpaceListLevelContainerCommand(String tableName, String title, int selectedIndex, boolean isAutoOpen, WorkSpaceResolverParcelable workSpaceResolver, DependentContextListParcelable contextContainer, CursorMainFragment cursorMainFragment) {
        WorkSpaceTableModelParcelable workspaceSpaceTableModelParceable = new WorkSpaceTableModelParcelable();
        workspaceSpaceTableModelParceable.entity = tableName;
        // The table name is also used as the drawableId.
        workspaceSpaceTableModelParceable.drawableId = tableName;
        workspaceSpaceTableModelParceable.displayName = title;
        workspaceSpaceTableModelParceable.selectedIndex = selectedIndex;
        workspaceSpaceTableModelParceable.isAutoOpen = isAutoOpen;
        // The fragment tag is reserved at construction, not when the fragment is created.
        // Constructing the command therefore advances the cursor fragment's counter even if the
        // command is never run.
        workspaceSpaceTableModelParceable.fragmentTag = String.valueOf(cursorMainFragment.mFragmentTagIndex++);
        workspaceSpaceTableModelParceable.mContextWorkSpaceResolver = workSpaceResolver;
        workspaceSpaceTableModelParceable.context = contextContainer;
        mWorkSpaceTableModel = workspaceSpaceTableModelParceable;
    }

    @Override
    protected WorkSpaceListLevelFragment getLevelFragment(CursorMainFragment cursorMainFragment) {
        // The cursorMainFragment argument is not used here, because the tag was already taken in
        // the constructor.
        return WorkSpaceListLevelFragment.newInstance(mWorkSpaceTableModel);
    }

    @Override
    public void beforeCommandCall() {
        // Availability is checked for the entity with mRetainedFragment, and
        // super.beforeCommandCall runs only when this passes, so in the unavailable case the base
        // pre-call work is skipped.
        if (EntityMetaDataLogicController.isAvailable(mWorkSpaceTableModel.entity, mRetainedFragment)) {
            super.beforeCommandCall();
        } else {
            // Marked as a user change with INFO status. The message text is the
            // entity_notAvailable string formatted with the display name, and the event carries
            // this command's fragment tag.
            ValidVO validVO = new ValidVO();
            validVO.mIsUserChange = true;
            validVO.status = ValidVO.STATUS.INFO;
            NotificationMessageEvent notificationMessage = new NotificationMessageEvent(validVO, new InfoNotificationMessage(mContext.getString(R.string.entity_notAvailable, mWorkSpaceTableModel.displayName), "OpenEntityNotAvailable"), mWorkSpaceTableModel.fragmentTag, "", true);
            DefaultObservable.getInstance().handleNotificationMessage(notificationMessage);
        }
    }
}
