/*
 * Fetches the current user's record from "user/v1/me" and persists the raw response text under
 * USER_INFORMATION.
 */
package de.velnerex.crm.module.session.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.UserInfoParcelable;

public class LoadUserInformationCommand extends AbstractLoginCommand<UserInfoParcelable> {

    public final static String USER_INFORMATION = "UserInformation";

    public LoadUserInformationCommand() {
        super("user/v1/me", RestHttpRequestMethod.GET, UserInfoParcelable.class, "");
    }

    @Override
    protected void writeToOfflineStorage(String _responseString) {
        // The unparsed JSON string is stored, not mResultParcelable, so readers must parse it
        // themselves.
        PersistenceLogicController.persistString(mContext, USER_INFORMATION, _responseString);
    }

}
