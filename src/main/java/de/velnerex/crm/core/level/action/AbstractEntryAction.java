/*
 * Base for button actions that work on the entries selected in a delegate. It keeps the delegate
 * it is given and reads the delegate's selected entries once, in the constructor; subclasses then
 * read that same list through getSelectedEntries.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.module.view.DependentContextListViewItem;

import java.util.List;

public abstract class AbstractEntryAction<T extends DependentContextListViewItem> implements IButtonAction {

    protected EntryActionDelegate<T> mEntryActionDelegate;

    protected List<T> mSelectedEntries;


    public AbstractEntryAction(EntryActionDelegate<T> delegate) {
        this.mEntryActionDelegate = delegate;

        // A null delegate leaves both fields null.
        if (mEntryActionDelegate != null) {
            this.mSelectedEntries = this.mEntryActionDelegate.getSelectedEntries();
        }
    }

    @Override
    public void dispose() {
    }

    public List<T> getSelectedEntries() {
        return mSelectedEntries;
    }

}
