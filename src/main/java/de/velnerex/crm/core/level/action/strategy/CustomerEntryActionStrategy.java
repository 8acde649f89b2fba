/*
 * Adds a relation graph button to the default floating actions for customers. It appears only on
 * tablets, and only when the device is online or the action works offline.
 */
package de.velnerex.crm.core.level.action.strategy;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.RelationGraphAction;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.List;

public class CustomerEntryActionStrategy extends DefaultEntryActionStrategy {

    public CustomerEntryActionStrategy(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineMode) {
        List<IButtonAction> fabActions = super.resolveLevelFragmentFABs(isOfflineMode);
        RelationGraphAction action = new RelationGraphAction(mDelegate);
        // Both conditions are checked each time the FABs are resolved, so a phone never gets this
        // button.
        if((!isOfflineMode || action.isAvailableOffline()) && Utilities.isTablet(mDelegate.getDelegateContext().getContext())) {
            fabActions.add(action);
        }
        return fabActions;
    }
}
