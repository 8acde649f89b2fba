/*
 * Adds a "mark activity as finished" action for activity entries. It goes into the floating
 * buttons only when the current, non-draft entry permits editing its status field, and into the
 * list menu unconditionally.
 */
package de.velnerex.crm.core.level.action.strategy;

import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.MarkActivityAsFinishedAction;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

import java.util.Iterator;
import java.util.List;

public class ActivityEntryActionStrategy extends DefaultEntryActionStrategy {

    private static final String ACT_STATUS_KEY_ACTIVITY = "ActStatusKey.Activity";

    public ActivityEntryActionStrategy(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineMode) {
        List<IButtonAction> fabActions = super.resolveLevelFragmentFABs(isOfflineMode);
        // A missing workspace leaves the entry null, and isEnabled then returns false, so no
        // action is added.
        AttributeContainerParcelable currentEntry = mDelegate.getWorkSpace() != null ? mDelegate.getWorkSpace().mCurrentEntry : null;
        if(isEnabled(currentEntry) && !AttributeContainerLogicController.isDraft(currentEntry)) {
            MarkActivityAsFinishedAction action = new MarkActivityAsFinishedAction(mDelegate);
            // Offline, the action is kept only if it reports itself available offline.
            if(!isOfflineMode || action.isAvailableOffline()) {
                fabActions.add(action);
            }
        }
        return fabActions;
    }

    @Override
    public List<AbstractEntryAction> resolveListViewCABs(boolean isOfflineMode) {
        List<AbstractEntryAction> actions = super.resolveListViewCABs(isOfflineMode);
        // The list menu adds this action with no offline, draft or writability check.
        actions.add(new MarkActivityAsFinishedAction(mDelegate));
        return actions;
    }

    /**
     * Returns true only when three conditions all hold: the entry is writable, the metadata marks
     * the status field editable for the entry's entity, and the entry's own value for that key is
     * writable. A missing key or a null values map gives false.
     */
    private boolean isEnabled(AttributeContainerParcelable entry) {
        if(entry == null){
            return false;
        }
        boolean isEnabled = false;
        if(entry.values != null) {
            Iterator<String> keyIt = entry.values.keySet().iterator();
            String key;
            while (keyIt.hasNext()) {
                key = keyIt.next();
                if (key.equals(ACT_STATUS_KEY_ACTIVITY)) {
                    isEnabled = entry.values.get(key).writable;
                    break;
                }
            }
        }
        if(entry.writable && AttributeMetaDataLogicController.isFieldEditable(entry.entity, ACT_STATUS_KEY_ACTIVITY) && isEnabled) {
            return true;
        }
        return false;
    }
}
