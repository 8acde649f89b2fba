/*
 * Writes the lookup value S_ACTSTATUS-E into the "ActStatusKey.Activity" attribute of the draft
 * resolved for each selected entry, then saves all of them with one SaveEntriesBuilderCommand.
 * Each draft also gets a fresh GroupwareLockConfigParcelable as its workSpaceConfig. The save runs
 * as a command chain on the retained fragment taken from the delegate's level fragment, not on the
 * retainedFragment argument.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.command.SaveEntriesBuilderCommand;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.GroupwareLockConfigParcelable;

import java.util.ArrayList;
import java.util.List;

public class MarkActivityAsFinishedAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public MarkActivityAsFinishedAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        List<AttributeContainerParcelable> list = getSelectedEntries();

        // Resolved drafts are gathered in selection order before any of them is modified.
        ArrayList<DraftParcelable> arrayList = new ArrayList<>();

        for(AttributeContainerParcelable container : list){
            arrayList.add(WorkSpaceLogicController.resolveDraft(container));
        }

        // set the activity status lookup to "E" on every draft
        for(DraftParcelable item : arrayList){
            // A draft with no values gets a new lookup value. Otherwise the existing
            // "ActStatusKey.Activity" value is reused, and a draft that has values but lacks that
            // key also gets a new lookup value.
            AbstractAttributeValueParcelable value = null;
            if(item.values.size() == 0){
                value = new AttributeValueLookupVOParcelable();
            } else {
                value = item.values.get("ActStatusKey.Activity");
            }
            if(value == null){
                value = new AttributeValueLookupVOParcelable();
            }

            // A new LookupVOParcelable is assigned even when an existing value was reused, so any
            // previous status on that attribute is replaced.
            value.value = new LookupVOParcelable("S_ACTSTATUS-E", "E", "");
            // The draft's previous workSpaceConfig is overwritten, whatever it held.
            item.workSpaceConfig = new GroupwareLockConfigParcelable();
            // For a newly created value this put adds it; for a reused value it stores the same
            // object again under the same key.
            item.values.put("ActStatusKey.Activity", value);
        }

        ArrayList commandArrayList = new ArrayList<>();
        // The false flag and the delegate fragment's tag go unchanged to the save command; the
        // delegate context must not be null here or getTag throws.
        commandArrayList.add(new SaveEntriesBuilderCommand(arrayList, mEntryActionDelegate.getWorkSpace(), false, mEntryActionDelegate.getDelegateContext().getTag()));

        AbstractLevelFragment.RetainedVO retained = mEntryActionDelegate.getDelegateContext().getRetainedVO();
        retained.mRetainedFragment.getCommandLogicController().createCommandChain(retained.mRetainedFragment, commandArrayList);
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_done;
    }

    @Override
    public int getStringRes() {
        return R.string.MarkActivityAsFinishedAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }
}
