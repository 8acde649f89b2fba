/*
 * Ends the server session with a DELETE on the session endpoint when a token is stored, then
 * clears the stored token and the login-mode flag. Without a token, it reports success without
 * sending a request. The response body is never read and no parcelable is built.
 */
package de.velnerex.crm.module.session.command;

import android.preference.PreferenceManager;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.core.command.rest.RestUtilities;
import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;
import de.velnerex.crm.util.Utilities;

import java.net.HttpURLConnection;

public class LogoutCommand extends AbstractLoginCommand<SessionParcelable> {

    private boolean mResponseOk;

    public LogoutCommand(String fragmentTag) {
        super("session/v1/session", RestHttpRequestMethod.DELETE, SessionParcelable.class, fragmentTag);
        setUseCredentials(false);
    }

    @Override
    protected boolean runCommandCall() {
        String sessionToken = RestUtilities.getSessionToken(mRetainedFragment.getTargetFragment().getContext());
        if (Utilities.isEmpty(sessionToken)) {
            // mResponseOk lets isResponseOk report success even though no request was sent.
            mResponseOk = true;
            return true;
        } else {
            // the DELETE carries the token, so it is cleared only after the call
            boolean result = super.runCommandCall();
            // The token and the login-mode flag are cleared whatever the call returned.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sessionToken", "").apply();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("appIsInLoginMode", false).apply();
            return result;
        }
    }

    @Override
    public boolean isResponseOk() {
        // A response with the AUTH_FAILED status code also counts as a successful logout.
        return super.isResponseOk() || mResponseCode == RestStatus.AUTH_FAILED.getStatusCode() || mResponseOk;
    }

    @Override
    protected String handleResponse(HttpURLConnection _connection) {
        // The body is not read; together with the empty resolveParcelable, this leaves
        // mResultParcelable unset.
        return "";
    }

    @Override
    protected void resolveParcelable(String _responseString) {
    }

}
