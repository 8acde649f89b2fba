/*
 * Fetches full favorite data for a prepared favorites container and then syncs favorite flags.
 * Online, writeToOfflineStorage stores the response and keeps the resulting favorites work space.
 * Offline, that work space is read from the local store. handleResultInUI marks entries of the
 * given work space by pk match against it and publishes both work spaces. The empty fragment tag
 * is used for the command and for each published update.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.FavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class LoadFavoriteDataCommand extends AbstractRestCommand<FavoriteContainerParcelable, String> {

    public LoadFavoriteDataCommand(
            final FavoriteContainerParcelable favoritesQueryParcelable,
            final WorkSpaceParcelable workSpaceParcelable
    ) {

        super("favorite/v1/favorites",
                RestHttpRequestMethod.POST, FavoriteContainerParcelable.class, "");
        mWorkSpace = workSpaceParcelable;

        mPayload = favoritesQueryParcelable;
    }

    /**
     * Favorites work space from the store, set in either path before handleResultInUI.
     */
    private WorkSpaceParcelable mFavoriteWorkSpace;
    /**
     * Work space whose entries get their favorite flags synced; may be null.
     */
    private WorkSpaceParcelable mWorkSpace;

    @Override
    protected void writeToOfflineStorage(final String searchResult) {

        // Storing needs the activity of the retained fragment.
        mFavoriteWorkSpace = FavoriteLogicController.updateFavorites(mRetainedFragment.getActivity(), mResultParcelable);
    }

    @Override
    public boolean executeOfflineRequest() {
        // Offline, the favorites that the device holds are published instead of the server's.
        mFavoriteWorkSpace = FavoriteLogicController.resolveFavoritesWorkSpace();
        return super.executeOfflineRequest();
    }


    @Override
    protected boolean handleResultInUI() {
        // With no work space or a static work-space id, flag syncing is skipped. The favorites
        // work space is still published below.
        if (mWorkSpace != null && !WorkSpaceLogicController.isStaticWorkSpaceId(mWorkSpace.metaData.id)) {
            // The current entry is flagged separately, since it need not be among the elements.
            if (mWorkSpace.mCurrentEntry != null && mFavoriteWorkSpace.elements != null) {
                boolean favorite = false;
                for (AttributeContainerParcelable fav : mFavoriteWorkSpace.elements) {
                    if (fav.pk.equals(mWorkSpace.mCurrentEntry.pk)) {
                        favorite = true;
                        break;
                    }
                }
                mWorkSpace.mCurrentEntry.favorite = favorite;
            }
            if (mWorkSpace.elements != null && mFavoriteWorkSpace.elements != null) {
                // Each element is reset on every run, so entries no longer favorited lose the
                // flag. For elements A and B and favorites {B}, A becomes false and B true.
                for (AttributeContainerParcelable ac : mWorkSpace.elements) {
                    boolean favorite = false;
                    for (AttributeContainerParcelable fav : mFavoriteWorkSpace.elements) {
                        if (fav.pk.equals(ac.pk)) {
                            favorite = true;
                            break;
                        }
                    }
                    ac.favorite = favorite;
                }
            }
            // The work space is published only when its flags were synced.
            DefaultObservable.getInstance().handleWorkSpaceUpdate(mWorkSpace, "");
        }

        DefaultObservable.getInstance().handleWorkSpaceUpdate(mFavoriteWorkSpace, "");
        return super.handleResultInUI();
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        // This load runs without a progress indicator.
        return false;
    }
}
