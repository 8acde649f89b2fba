package de.velnerex.crm.core.level.action.strategy;

import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.AddFavoriteAction;
import de.velnerex.crm.core.level.action.AddObserveAction;
import de.velnerex.crm.core.level.action.CreateNewEntryInWspAction;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.GenerateCrmLinkAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.OpenOriginalEntryAction;
import de.velnerex.crm.core.level.action.RemoveFavoriteAction;
import de.velnerex.crm.core.level.action.RemoveObserveAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategy to check, which FloatingActionButton actions should be implemented in the
 * respective Level or ListLevelFragment for various entities.
 */
public class DefaultEntryActionStrategy extends AbstractEntryActionStrategy {


    protected EntryActionDelegate<AttributeContainerParcelable> mDelegate;


    public DefaultEntryActionStrategy(EntryActionDelegate<AttributeContainerParcelable> delegate){
        super();

        mDelegate = delegate;

    }


    /**
     * For an entity within a workspace, actions can be generated depending on the entity details.
     * These include saving, adding to workspace, adding to favorites, adding to observers, etc.
     *
     * @param isOfflineWsp the flag determines whether the entity is in the offline workspace:
     *                     true, when in offline workspace; false, when in online workspace.
     * @return list of executable actions for entity
     */
    @Override
    protected List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineWsp) {
        // The list is always non-null; with no current entry it comes back empty.
        List<IButtonAction> actions = new ArrayList<>();
        // Get the current entry of the workspace first
        AttributeContainerParcelable attributeContainer = mDelegate.getWorkSpace() != null ?
                mDelegate.getWorkSpace().mCurrentEntry : null;

        // Every check below reads the current entry, so without one no FAB is offered.
        if (attributeContainer != null) {
            // If the entity is in conflict, only the action for opening the original entry can
            // be provided.
            if (AttributeContainerLogicController.hasUpdateConflict(attributeContainer)) {
                // A conflict hides every other action, including save, so the user resolves it
                // from the original entry first.
                actions.add(new OpenOriginalEntryAction(mDelegate));
                return actions;
            }
            // The action for saving an entry is available when
            // - the entity is writable and
            // - the entity has editable fields.
            if (attributeContainer.writable
                    && AttributeMetaDataLogicController.hasEditableFields(attributeContainer.entity)){
                SaveEntryAction saveEntryAction = new SaveEntryAction(mDelegate);
                // In an offline workspace an action is added only if it reports itself available
                // offline; online it is always added once its other conditions hold.
                if (!isOfflineWsp || saveEntryAction.isAvailableOffline()) {
                    actions.add(saveEntryAction);
                }
            }
            // Static workspaces get no create, favorite, observe or link actions, whatever the
            // entity allows. getWorkSpace() is non-null here because the current entry was read
            // from it.
            if (!WorkSpaceLogicController.isStaticWorkSpaceId(mDelegate.getWorkSpace().metaData.id)) {
                // The action for adding an entry to a workspace is available when
                // - the entity is generally creatable and
                // - the workspace isn't static and
                // - insert in the workspace is allowed.
                if (EntityMetaDataLogicController.isCreatable(attributeContainer.entity)
                        && mDelegate.getWorkSpace().metaData.insertAllowed) {
                    CreateNewEntryInWspAction createNewEntryInWspAction = new CreateNewEntryInWspAction(mDelegate);
                    if (!isOfflineWsp || createNewEntryInWspAction.isAvailableOffline()) {
                        actions.add(createNewEntryInWspAction);
                    }
                }
                // New entries are left out of favorite, observe and link actions because those act
                // on an existing entry.
                boolean isAbstractEntry = AttributeContainerLogicController.isNewEntry(attributeContainer);
                if (!isAbstractEntry && !isOfflineWsp) {
                    // The action for adding an entry to favorites is available when
                    // - the entity is generally favoritable,
                    // - the entity is in an online workspace and
                    // - the entity is no new entry.
                    if (EntityMetaDataLogicController.isFavoritable(attributeContainer.entity)) {
                        // Whether this adds or removes depends on the selected entries, not on the
                        // current entry alone.
                        actions.add(getFavoriteAction(mDelegate));
                    }
                    // The action for adding an entry to observers is available when
                    // - the entity is generally observable,
                    // - the entity is in an online workspace and
                    // - the entity is no new entry.
                    if (EntityMetaDataLogicController.isObservable(attributeContainer.entity)) {
                        actions.add(getObserveAction(mDelegate));
                    }
                    // The action to generate a crm link is available for entries that aren't drafts.
                    if (!AttributeContainerLogicController.isDraft(attributeContainer)) {
                        actions.add(new GenerateCrmLinkAction(mDelegate));
                    }
                }
            }
        }
        // Order in the list is the order the checks ran: save, create, favorite, observe, link.
        return actions;
    }

    /**
     * FloatingActionButton are available on ListLevels if the entry type is creatable.
     *
     * @return list of executable actions
     */
    @Override
    protected List<IButtonAction> resolveListLevelFragmentFABs(boolean isOfflineWsp) {
        // Unlike the level variant, this reads the entity from the workspace metadata, so it needs
        // no current entry.
        List<IButtonAction> actions = new ArrayList<>();
        if (mDelegate.getWorkSpace() != null && mDelegate.getWorkSpace().metaData != null) {
            if (EntityMetaDataLogicController.isCreatable(mDelegate.getWorkSpace().metaData.entity)
                    && mDelegate.getWorkSpace().metaData.insertAllowed) {
                CreateNewEntryInWspAction createNewEntryInWspAction = new CreateNewEntryInWspAction(mDelegate);
                if (!isOfflineWsp || createNewEntryInWspAction.isAvailableOffline()) {
                    actions.add(createNewEntryInWspAction);
                }
            }
        }
        return actions;
    }

    /**
     * If entities are selected in a workspace, an action can be generated depending on
     * the entity properties. These include adding to and removing from favorites or
     * adding to and removing from observers.
     *
     * @return list of actions
     */
    @Override
    protected List<AbstractEntryAction> resolveListViewCABs(boolean isOfflineWsp) {
        List<AbstractEntryAction> actions = new ArrayList<>();
        // Favorite and observe actions are never offered offline, so the list is empty there.
        if (!isOfflineWsp) {
            // If entries are selected, an action can be generated that
            // - adds entries to favorites or
            // - removes entries from favorites.
            if (EntityMetaDataLogicController.isFavoritable(mDelegate.getEntityName())) {
                actions.add(getFavoriteAction(mDelegate));
            }
            // If entries are selected, an action can be generated that
            // - adds entries to observation or
            // - removes entries from observation.
            if (EntityMetaDataLogicController.isObservable(mDelegate.getEntityName())) {
                actions.add(getObserveAction(mDelegate));
            }
        }
        return actions;
    }


    /**
     * Checks, if one of the selected entries is already favorited.
     *
     * @param delegate the current delegate
     * @return action for favorites
     */
    protected AbstractEntryAction getFavoriteAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        // One favorited entry among the selection is enough to offer removal for all; an empty
        // selection yields the add action.
        boolean containsFavorites = false;
        for (AttributeContainerParcelable selectedEntry : delegate.getSelectedEntries()) {
            if (selectedEntry.favorite) {
                containsFavorites = true;
                break;
            }
        }
        // For example, three selected entries with one favorited give RemoveFavoriteAction.
        return  (containsFavorites) ? new RemoveFavoriteAction(delegate) : new AddFavoriteAction(delegate);
    }


    /**
     * Checks, if one of the select entries is already observed.
     *
     * @param delegate the current delegate
     * @return action for observation
     */
    protected AbstractEntryAction getObserveAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        // One observed entry among the selection is enough to offer removal; an empty selection
        // yields the add action.
        boolean containsObservers = false;
        for (AttributeContainerParcelable selectedEntry : delegate.getSelectedEntries()) {
            if (selectedEntry.observed) {
                containsObservers = true;
                break;
            }
        }
        return (containsObservers) ? new RemoveObserveAction(delegate) : new AddObserveAction(delegate);
    }


}
