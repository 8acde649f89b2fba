/*
 * Supplies an entry action with its context: the selected list items, the current workspace,
 * whether the view is a list level, the entity name and the hosting level fragment.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;

import java.util.List;

public interface EntryActionDelegate<T extends DependentContextListViewItem> {

    List<T> getSelectedEntries();
    WorkSpaceParcelable getWorkSpace();
    boolean isListLevel();
    String getEntityName();
    AbstractLevelFragment getDelegateContext();
}
