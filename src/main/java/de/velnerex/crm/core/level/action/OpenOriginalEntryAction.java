/*
 * Opens the original record behind the first selected entry by handing a CommandItemParcelable
 * with the CRM_BOOKMARK strategy to a CommandSearchController. Entity and display name are copied
 * from the entry, and for a draft the id is its baseAC instead of its own pk.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;

import java.util.List;

public class OpenOriginalEntryAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public OpenOriginalEntryAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        CommandItemParcelable parcelable = new CommandItemParcelable();
        parcelable.actionType = CommandSearchStrategy.CRM_BOOKMARK.name();

        List<AttributeContainerParcelable> list = getSelectedEntries();
        AttributeContainerParcelable entry = list.get(0);
        // This clears status on the selected entry object itself, not on a copy, so the cleared
        // status stays visible to whatever else holds that entry.
        entry.status = null;
        parcelable.entity = entry.entity;
        // a draft points to its original entry via baseAC
        parcelable.id = entry instanceof DraftParcelable ? ((DraftParcelable)entry).baseAC : entry.pk;
        parcelable.displayName = entry.displayName;

        // valueOf on the stored name yields CRM_BOOKMARK again, and the action runs against the
        // delegate fragment's retained state.
        new CommandSearchController(CommandSearchStrategy.valueOf(parcelable.actionType)).doAction(parcelable, mEntryActionDelegate.getDelegateContext().getRetainedVO());
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_original;
    }

    @Override
    public int getStringRes() {
        return R.string.OpenOriginalEntryAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}
