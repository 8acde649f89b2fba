/*
 * Ends observation of the selected entries by collecting their pks and running one
 * ChangeObservationCommand with the entity name, workspace and level fragment from the delegate.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.observe.command.ChangeObservationCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoveObserveAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public RemoveObserveAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        List<AttributeContainerParcelable> entries = mEntryActionDelegate.getSelectedEntries();
        // Pks keep selection order and duplicates are not removed; an empty selection still sends
        // the command with an empty list.
        List<String> pks = new ArrayList<>();
        for(AttributeContainerParcelable container : entries){
            pks.add(container.pk);
        }
        // The delegate fragment is both where the command runs and an argument to it.
        mEntryActionDelegate.getDelegateContext().executeCommand(new ChangeObservationCommand(mEntryActionDelegate.getEntityName(), pks, mEntryActionDelegate.getWorkSpace(), mEntryActionDelegate.getDelegateContext()));
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_observe_remove;
    }

    @Override
    public int getStringRes() {
        return R.string.RemoveObserveAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}
