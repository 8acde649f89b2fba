/*
 * Fragment base for entity entry screens that picks the floating-action-button strategy from
 * entity metadata. The parent's initFabActions calls resolveActionStrategy. This implementation
 * looks up the metadata for the entityName argument and stores a matching strategy in
 * actionResolverStrategy, which the parent then uses to build the buttons. The fragment itself is
 * passed to the strategy as its delegate.
 */
package de.velnerex.crm.core.level;

import android.view.View;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.strategy.ActivityEntryActionStrategy;
import de.velnerex.crm.core.level.action.strategy.ContactPersonEntryActionStrategy;
import de.velnerex.crm.core.level.action.strategy.CustomerEntryActionStrategy;
import de.velnerex.crm.core.level.action.strategy.DefaultEntryActionStrategy;
import de.velnerex.crm.core.level.action.strategy.DocumentEntryActionStrategy;
import de.velnerex.crm.core.level.action.strategy.EmployeeEntryActionStrategy;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;

public abstract class AbstractEntryLevelFragment<T extends DependentContextListViewItem> extends
                                                                                         AbstractFabLevelFragment implements
                                                                                                                  EntryActionDelegate<T> {

    @Override
    protected void resolveActionStrategy(View view) {
        // Requires an entityName string in the arguments; the metadata is resolved through the
        // retained fragment from getRetainedVO.
        EntityMetaDataParcelable entityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment,
                getArguments().getString("entityName"));

        // When no metadata is found, actionResolverStrategy keeps its previous value. On a first
        // call it stays null, so initFabActions builds no buttons and isLongTouchAvailable returns
        // false.
        if (entityMetaData != null) {
            // strategies operate on attribute containers regardless of this fragment's item type
            EntryActionDelegate<AttributeContainerParcelable> delegate =
                    (EntryActionDelegate<AttributeContainerParcelable>) (EntryActionDelegate) this;
            switch (entityMetaData.id) {
                case "Customer":
                    actionResolverStrategy = new CustomerEntryActionStrategy(delegate);
                    break;
                case "ContactPerson":
                    actionResolverStrategy = new ContactPersonEntryActionStrategy(delegate);
                    break;
                case "Employee":
                    actionResolverStrategy = new EmployeeEntryActionStrategy(delegate);
                    break;
                case "Activity":
                    actionResolverStrategy = new ActivityEntryActionStrategy(delegate);
                    break;
                case "Document":
                    actionResolverStrategy = new DocumentEntryActionStrategy(delegate);
                    break;
                // Any other entity id falls back to the default strategy.
                default:
                    actionResolverStrategy = new DefaultEntryActionStrategy(delegate);
                    break;
            }
        }
    }
}
