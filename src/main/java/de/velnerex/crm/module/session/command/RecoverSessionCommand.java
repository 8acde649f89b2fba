/*
 * Sends a POST session-recovery request that lists each stored workspace whose id is neither
 * static nor local, then applies the server's answer. The payload is built in executeRestRequest
 * just before the superclass runs the request, so it reflects the database at that moment rather
 * than at construction. writeToOfflineStorage applies the response. It stores a returned session
 * token in the default shared preferences and rewrites each recovered workspace's old id to its
 * new id in the workspace, relation, display-name and draft records.
 */
package de.velnerex.crm.module.session.command;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.SessionRecoveryParcelable;
import de.velnerex.crm.module.session.parcelable.WorkSpaceRecoveryParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;
import de.velnerex.crm.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Recovers the server session and maps the stored non-static, non-local workspaces to their new ids.
 */
public class RecoverSessionCommand extends AbstractRestCommand<SessionRecoveryParcelable, String> {

    /**
     * When true, the progress indicator is suppressed, since the login screen is showing.
     */
    private boolean mIsLogin;

    public RecoverSessionCommand(boolean useCredentials, boolean isLogin) {
        super("session/v1/session/recovery", RestHttpRequestMethod.POST, SessionRecoveryParcelable.class, "");

        mIsLogin = isLogin;

        setUseCredentials(useCredentials);
        mQueryParams.put("loginType", "MOBILE");
        mQueryParams.put("deviceName", Utilities.createDeviceName());
        mQueryParams.put("locale", Utilities.getLocale());
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        return !mIsLogin;
    }

    @Override
    protected boolean shouldChangeOfflineMode() {
        return false;
    }

    @Override
    protected void executeRestRequest() throws IOException {
        // Must be assigned before the super call so the request carries the workspace list built
        // at send time.
        mPayload = resolveSessionRecovery();

        super.executeRestRequest();
    }

    private SessionRecoveryParcelable resolveSessionRecovery() {
        ArrayList<WorkSpaceRecoveryParcelable> workSpacesToRecover = new ArrayList<>();
        for (WorkSpaceParcelable workspace : DatabaseManager.getInstance().readEntries(WorkSpaceParcelable.class, new Predicate())) {
            // Static and local workspaces are left out. If none remain, the request is still sent
            // with an empty list.
            if (!WorkSpaceLogicController.isStaticWorkSpaceId(workspace.metaData.id) && !WorkSpaceLogicController.isLocal(workspace.metaData.id)) {
                workSpacesToRecover.add(new WorkSpaceRecoveryParcelable(workspace));
            }
        }

        // newSession starts null here; the server's response supplies it.
        return new SessionRecoveryParcelable(workSpacesToRecover);
    }

    @Override
    protected void writeToOfflineStorage(String errorMessage) {
        SessionParcelable newSession = mResultParcelable.newSession;
        // The stored token is only replaced when the response carries a new session; otherwise the
        // previous token stays.
        if (newSession != null) {
            // update session-token
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            preferences.edit().putString("sessionToken", newSession.sessionToken).apply();
        }

        if (mResultParcelable.workSpacesToRecover != null) {
            // For each workspace, observers get the recovery entry before any id is rewritten.
            // Every store is then moved from the old id to newId, e.g. old "w1" with newId "w9"
            // turns all four kinds of "w1" references into "w9".
            for (WorkSpaceRecoveryParcelable workspace : mResultParcelable.workSpacesToRecover) {
                DefaultObservable.getInstance().handleSessionRecovery(workspace);
                WorkSpaceLogicController.updateWspId(workspace.oldMetaData.id, workspace.newId);
                WorkSpaceLogicController.updateRelationWspId(workspace.oldMetaData.id, workspace.newId);
                WorkSpaceLogicController.updateDisplayNameWspId(workspace.oldMetaData.id, workspace.newId);

                WorkSpaceLogicController.updateDraftWspId(workspace.oldMetaData.id, workspace.newId);
            }
        }
    }

}
