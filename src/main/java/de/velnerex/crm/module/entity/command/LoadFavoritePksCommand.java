/*
 * Gets the favorite pks for all available entities and hands them on to a chained full-data load.
 * After the GET succeeds, the local favorites work space is cleaned against the returned pks. A
 * favorites container is then built and LoadFavoriteDataCommand is chained with the originally
 * given work space. The login variant carries no work space, shows no progress indicator, and
 * reports LOGIN_FAILED on error before base error handling.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.FavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.FavoritePksParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.LoginStatus;

import java.io.IOException;
import java.util.ArrayList;

// Lade alle Favoriten Pks von der Rest Schnittstelle
public class LoadFavoritePksCommand extends AbstractRestCommand<FavoritePksParcelable, String> {


    private WorkSpaceParcelable mWorkSpace;
    private boolean mIsLoginCall;

    /**
     * Delegates with a null work space, so the chained load later skips flag syncing.
     */
    public LoadFavoritePksCommand(boolean isLoginCall) {
        this(null);
        mIsLoginCall = isLoginCall;
    }

    public LoadFavoritePksCommand(WorkSpaceParcelable workSpace) {
        super("favorite/v1/favorites/pks",
                RestHttpRequestMethod.GET, FavoritePksParcelable.class, "");
        mWorkSpace = workSpace;
    }

    @Override
    protected void executeRestRequest() throws IOException {
        // The entity list is added at request time, not at construction.
        mQueryParams.put("entities", EntityMetaDataLogicController.availableEntities(mRetainedFragment));

        super.executeRestRequest();
    }

    @Override
    protected boolean handleResultInUI() {

        // Cleanup runs first because the container is built from the cleaned work space.
        WorkSpaceParcelable workSpace = FavoriteLogicController.cleanUpLocalFavoritesWorkSpace(mContext, mResultParcelable);

        ArrayList commandList = new ArrayList<>();
        FavoriteContainerParcelable payload = FavoriteLogicController.createFavoritesContainer(mContext, mResultParcelable, workSpace);
        LoadFavoriteDataCommand loadFavoriteDataCommand = new LoadFavoriteDataCommand(payload, mWorkSpace);
        commandList.add(loadFavoriteDataCommand);
        // The chain runs on the retained fragment as a single follow-up command.
        CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment, commandList);
        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {
        if (mIsLoginCall) {
            // A failed login call is reported to observers before the base error handling runs.
            DefaultObservable.getInstance().handleLogin(LoginStatus.LOGIN_FAILED);
        }
        super.handleErrorInUI();
    }

    @Override
    protected boolean shouldShowProgressIndicator() {

        if (mIsLoginCall) {
            return false;
        } else {
            return super.shouldShowProgressIndicator();
        }
    }
}
