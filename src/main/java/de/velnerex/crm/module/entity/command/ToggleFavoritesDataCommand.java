/*
 * Sends a PUT to favorite/v1/favorites, with the entity key as a path parameter and the favorite
 * keys as the query parameter pk, and expects a FavoriteContainerParcelable. When the response
 * reaches the UI, a new command chain with a LoadFavoritePksCommand for the same workspace is
 * started, so the favorite keys are loaded again.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.search.parcelable.FavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;
import java.util.List;

public class ToggleFavoritesDataCommand extends AbstractRestCommand<FavoriteContainerParcelable, String> {

    private WorkSpaceParcelable mWorkSpace;

    public ToggleFavoritesDataCommand(String pkEntity, List<String> pkFavoritesList, WorkSpaceParcelable workSpace) {
        super("favorite/v1/favorites", RestHttpRequestMethod.PUT, FavoriteContainerParcelable.class, "");
        mPathParams.add(pkEntity);
        mQueryParams.put("pk", pkFavoritesList);

        mWorkSpace = workSpace;
    }


    @Override
    protected boolean handleResultInUI() {

        // The follow-up chain is bound to the same retained fragment as this command.
        List<AbstractCommand> loadFavoritePksCommandChain = new ArrayList<>();
        loadFavoritePksCommandChain.add(new LoadFavoritePksCommand(mWorkSpace));
        final CommandLogicController commandLogicController = CommandLogicController.getINSTANCE();
        commandLogicController.createCommandChain(mRetainedFragment, loadFavoritePksCommandChain);

        return super.handleResultInUI();
    }

}
