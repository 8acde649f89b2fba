package de.velnerex.crm.core.level.action.strategy;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.RelationGraphAction;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.List;

/**
 * Adds the relation graph action on top of the default entry actions.
 */
public class EmployeeEntryActionStrategy extends DefaultEntryActionStrategy {


    /**
     * Constructor
     *
     * @param delegate the current delegate
     */
    public EmployeeEntryActionStrategy(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }


    /**
     * A RelationGraphAction is created for tablet devices, for a workspace with an employee entry.
     *
     * @param isOfflineWsp the flag determines whether the entity is in the offline workspace:
     *                     true, when in offline workspace; false, when in online workspace.
     * @return list of executable actions of the FBA
     */
    @Override
    public List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineWsp) {
        List<IButtonAction> actions =  super.resolveLevelFragmentFABs(isOfflineWsp);
        RelationGraphAction relationGraphAction = new RelationGraphAction(mDelegate);
        // The action is added only on tablets, and offline only if it reports itself available
        // offline.
        if (!isOfflineWsp || relationGraphAction.isAvailableOffline()) {
            if (Utilities.isTablet(mDelegate.getDelegateContext().getContext())) {
                actions.add(relationGraphAction);
            }
        }
        return actions;
    }

}
