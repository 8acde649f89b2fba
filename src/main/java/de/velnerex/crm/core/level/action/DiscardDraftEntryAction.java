/*
 * Deletes every selected draft through the persistence controller and notifies the base workspace
 * of each one, skipping entries that are not DraftParcelable instances. Unlike the delete-drafts
 * action it ignores the isLocked flag, does not notify the delegate's workspace, and reports
 * itself as available offline.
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

public class DiscardDraftEntryAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public DiscardDraftEntryAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        List<AttributeContainerParcelable> draftList = getSelectedEntries();
        for(AttributeContainerParcelable selectedEntry : draftList){
            if(selectedEntry instanceof DraftParcelable){
                DraftParcelable item = (DraftParcelable)selectedEntry;
                // There is no lock check here, so a locked draft is removed just like an unlocked
                // one.
                AttributeContainerLogicController.deleteDraft(item.pk);
                // Only the draft's base workspace, resolved from baseWspId, is notified; observers
                // of the workspace the delegate shows get no update from this action.
                WorkSpaceParcelable wsp = WorkSpaceLogicController.resolveWorkSpace(item.baseWspId);
                DefaultObservable.getInstance().handleWorkSpaceUpdate(wsp, "");
            }
        }
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_delete;
    }

    @Override
    public int getStringRes() {
        return R.string.DeleteDraftAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }
}
