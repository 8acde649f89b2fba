/*
 * Button action that adds the selected entries to favorites and is not offered offline. It passes
 * the selection read at construction, together with the delegate's context and work space, to
 * FavoriteLogicController.toggleFavorites.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class AddFavoriteAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public AddFavoriteAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_favorite_add;
    }

    @Override
    public int getStringRes() {
        return R.string.AddFavoriteAction_title;
    }

    @Override
    public void execute(RetainedFragment aRetainedFragment) {

        // This uses the list read in the constructor, so entries selected after the action was
        // built are not included. The final argument is passed as true.
        FavoriteLogicController.toggleFavorites(mEntryActionDelegate.getDelegateContext(),
                aRetainedFragment, getSelectedEntries(), mEntryActionDelegate.getWorkSpace()
                , true);
    }

}
