/*
 * Static helpers that assemble parts of an HTTP request and read a response. They cover the stored
 * session token, a Basic authorization header, a user agent carrying a server version string, and
 * a stream-to-string reader. The methods share no state. getUserAgentString calls getVersion,
 * which reads and parses the persisted settings JSON again on every call.
 */
package de.velnerex.crm.core.command.rest;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.settings.GlobalSettingsActivity;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class RestUtilities {

    /**
     * Returns the empty string when no token has been stored under this key, so callers get an
     * empty token rather than null.
     */
    public static String getSessionToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sessionToken", "");
    }

    public static String getVersion(Context context) {
        String versionString = "";
        String appSettingsJson = PersistenceLogicController.getString(context,
                "AppSettings", "");

        // Without stored settings, parsing is skipped and the version stays the empty string,
        // which then goes into the user agent unchanged.
        if (!Utilities.isEmpty(appSettingsJson)) {
            final AppSettingsParcelable appSettings =
                    ObjectMapperHelper.INSTANCE
                            .getMappedParcelable(appSettingsJson, AppSettingsParcelable.class);

            versionString = GlobalSettingsActivity.getServerVersionInfo(appSettings.versionInfo);
        }
        return versionString;
    }

    public static String getAuthorizationString(String username, String password) {
        // Joins name and password with a colon and Base64-encodes the bytes. NO_WRAP keeps the
        // value on one line, since a line break would split the header. Example: user a and
        // password b encode "a:b" to YTpi, giving "Basic YTpi".
        return "Basic " + Base64.encodeToString(
                (username + ":" + password).getBytes(),
                Base64.NO_WRAP);
    }

    public static String getUserAgentString(Context context) {
        // Appends the app token, the version from getVersion and a fixed platform suffix to the
        // platform's http.agent system property.
        return System.getProperty("http.agent") + " CURSOR-CRM/" + getVersion(context)
                + " (App, Android)";
    }

    public static String convertStream(HttpURLConnection urlConnection, InputStream inputStream) {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(AbstractRestCommand.class.getName(),
                    "Error while trying to convert given InputStream to String.", e);
        } finally {
            // The stream is closed here whether reading succeeded or not, so callers cannot read
            // it again afterwards.
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(AbstractRestCommand.class.getName(),
                        "Error while trying to closeTransaction given InputStream.", e);
            }
        }
        return sb.toString();
    }
}
