/*
 * Saves the entry being edited, but only when it is new or its view holds changed values. In that
 * case it writes the view into the workspace's current entry and checks mask rules on detail
 * views. It then wraps the entry's draft in a one-element list and starts a save command chain
 * through the retained fragment's controller. An existing entry with no changes produces no
 * command at all.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.SaveEntriesBuilderCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveEntryAction extends AbstractEntryAction<AttributeContainerParcelable> {

    public SaveEntryAction(EntryActionDelegate<AttributeContainerParcelable> entryActionDelegate) {
        super(entryActionDelegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        WorkSpaceParcelable ws = mEntryActionDelegate.getWorkSpace();
        // Compares the values in the delegate's view with the current entry. An empty map means
        // nothing was edited.
        HashMap<String, String> changedAttributes = WorkSpaceLogicController.getChangedValuesFromView(ws.mCurrentEntry, mEntryActionDelegate.getDelegateContext().getView());
        if(AttributeContainerLogicController.isNewEntry(ws.mCurrentEntry) || (changedAttributes.size() > 0)) {
            // The entry must be brought up to date from the view before mask rules run and the
            // draft is resolved, or both would see the old values.
            ws.updateCurrentEntry(mEntryActionDelegate.getDelegateContext());
            if(mEntryActionDelegate instanceof DetailViewLevelFragment) {
                // Mask rules need the detail fragment's mask and table model, so they are checked
                // only when the delegate is that fragment type.
                AttributeContainerLogicController.checkMaskRuleChanges(((DetailViewLevelFragment) mEntryActionDelegate).mMask, ((DetailViewLevelFragment) mEntryActionDelegate).mWorkSpaceTableModel, ws.mCurrentEntry);
            }
            DraftParcelable draft = WorkSpaceLogicController.resolveDraft(ws.mCurrentEntry);
            ArrayList<DraftParcelable> drafts = new ArrayList<DraftParcelable>();
            drafts.add(draft);
            // The delegate's tag is passed with the command, so the result can be routed back to
            // the fragment that started the save.
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new SaveEntriesBuilderCommand(drafts, ws, true, mEntryActionDelegate.getDelegateContext().getTag()));
        }
    }

    @Override
    public int getStringRes() {
        return R.string.SaveEntryAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_save;
    }
}
