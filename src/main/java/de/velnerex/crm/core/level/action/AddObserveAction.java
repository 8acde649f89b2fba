/*
 * Button action, not offered offline, that starts observing the delegate's selected entries. It
 * collects their primary keys and runs a ChangeObservationCommand on the delegate's context,
 * passing the entity name and work space.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.observe.command.ChangeObservationCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.ArrayList;
import java.util.List;

public class AddObserveAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public AddObserveAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_observe_add;
    }

    @Override
    public int getStringRes() {
        return R.string.AddObserveAction_title;
    }

    @Override
    public void execute(RetainedFragment aRetainedFragment) {
        // The selection is read from the delegate when the button runs, not from the list the base
        // class stored in the constructor.
        List<AttributeContainerParcelable> selected = mEntryActionDelegate.getSelectedEntries();
        // Keys are added in selection order, one per entry. An empty selection gives an empty
        // list, and the command still runs with it.
        List<String> PKs = new ArrayList<>();

        for(AttributeContainerParcelable entry : selected){
            PKs.add(entry.pk);
        }

        mEntryActionDelegate.getDelegateContext().executeCommand(new ChangeObservationCommand(mEntryActionDelegate
                .getEntityName(), PKs, mEntryActionDelegate.getWorkSpace(),mEntryActionDelegate.getDelegateContext()));
    }

}
