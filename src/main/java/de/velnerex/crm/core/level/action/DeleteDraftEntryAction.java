/*
 * Deletes the selected drafts that are not locked and then notifies observers about the affected
 * workspaces. Entries that are not DraftParcelable instances are skipped without effect, and the
 * action reports itself as unavailable offline.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.List;

public class DeleteDraftEntryAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public DeleteDraftEntryAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        List<AttributeContainerParcelable> draftList = getSelectedEntries();
        for(AttributeContainerParcelable selectedEntry : draftList){
            if(selectedEntry instanceof DraftParcelable){
                DraftParcelable item = (DraftParcelable)selectedEntry;
                // Locked drafts are left in place and trigger no update notification.
                if(!item.isLocked){
                    AttributeContainerLogicController.deleteDraft(item.pk);
                    // The draft's own base workspace is resolved after the delete, and both it and
                    // the delegate's current workspace are notified; with several drafts the
                    // delegate's workspace is notified once per deleted draft.
                    WorkSpaceParcelable wsp = WorkSpaceLogicController.resolveWorkSpace(item.baseWspId);
                    DefaultObservable.getInstance().handleWorkSpaceUpdate(wsp, "");
                    DefaultObservable.getInstance().handleWorkSpaceUpdate(mEntryActionDelegate.getWorkSpace(), "");
                }
            }
        }
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_delete;
    }

    @Override
    public int getStringRes() {
        return R.string.draftHandling_deleteDrafts_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}
