/*
 * Removes favorites by passing the delegate's level fragment, the retained fragment, the whole
 * selection and the current workspace to the favorites controller's toggle with the flag set to
 * false; all favorite handling happens in that controller. The action is unavailable offline.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class RemoveFavoriteAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public RemoveFavoriteAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        FavoriteLogicController.toggleFavorites(mEntryActionDelegate.getDelegateContext(), retainedFragment, getSelectedEntries(), mEntryActionDelegate.getWorkSpace(), false);
    }


    @Override
    public int getDrawableRes() {
        return R.drawable.ic_favorite_remove;
    }

    @Override
    public int getStringRes() {
        return R.string.RemoveFavoriteAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}
