package de.velnerex.crm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.RestUtilities;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class with all server request related methods.
 */
public class ConnectionSettings
{
    // fixed server urls of the inhouse and demo environments
    public static final String DEMO_SERVER = "https://demo.example/";
    public static final String INHOUSE_SERVER = "https://internal.example:443/";
    public static final String API_URL = "rest/api/private/";
    public static final String INFOBOARD_URL = "infoboard/api/";

    /**
     * Resolve the full mCRM server infoboard api endpoint
     *
     * @param context the current application context instance
     */
    public static String getInfoboardServerUrl(final Context context)
    {
        return getServerUrl(context) + INFOBOARD_URL;
    }

    /**
     * Resolve the full mCRM api specific server endpoint.
     *
     * @param context the current application context instance
     */
    public static String getMobileServerUrl(final Context context)
    {
        return getServerUrl(context) + API_URL;
    }

    /**
     * Resolve the mCRM server url based after the current application mode (Inhouse, Demo or
     * Production mode)
     *
     * @param context the current application context instance
     */
    @NonNull
    public static String getServerUrl(final Context context)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String serverUrl;
        // Inhouse is checked before demo, so an inhouse build never reaches the stored host or
        // port settings.
        if (isInhouseMode())
        {
            serverUrl = INHOUSE_SERVER;
        }
        else if (isDemoMode(context))
        {
            serverUrl = DEMO_SERVER;
        }
        else
        {
            String port = resolvePort(settings.getString("serverPort", ""));
            serverUrl = "https://" + settings.getString("serverName", "") + ":"
                + port + 443 + "/";
        }
        return serverUrl;
    }

    /**
     * Shifts a stored numeric port by 8, so "8435" becomes "8443". An empty value is returned
     * unchanged, and a non-numeric value throws NumberFormatException.
     */
    public static String resolvePort(String port)
    {

        if (!Utilities.isEmpty(port))
        {
            port = String.valueOf(Integer.valueOf(port) + 8);
        }
        return port;
    }

    /**
     * Checks if the current build configuration builds for inhouse mode.
     *
     * @return true if the current build is a inhouse configuration.
     */
    public static boolean isInhouseMode()
    {
        // Both operands are literals, so the result is fixed for this build and never depends on
        // runtime state.
        return "de.velnerex.crm.v202.enterprise".contains("inhouse");
    }

    /**
     * Checks if the current build configuration builds for demo mode.
     *
     * @return true if the current build is a demo configuration.
     */
    public static boolean isDemoMode(final Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String host = settings.getString("serverName", "");
        // Demo mode applies only outside inhouse builds and only while no server name is stored.
        return !isInhouseMode() && Utilities.isEmpty(host);
    }

    /**
     * Builds the required url parameters for the relation graph server request.
     *
     * @param context the current application context instance
     */
    public static String buildRelationGraphURLParams(final Context context)
        throws UnsupportedEncodingException
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String username = settings.getString(StringConstants.PREF_KEY_USERNAME, "");
        String sessionToken = settings.getString(StringConstants.PREF_KEY_SESSIONTOKEN, "");
        AppSettingsParcelable appSettings = ObjectMapperHelper.INSTANCE.getMappedParcelable
            (PersistenceLogicController
                .getString(context, "AppSettings", ""), AppSettingsParcelable.class);
        StringBuilder urlParameters = new StringBuilder();
        urlParameters.append("client=mobileclient");
        urlParameters.append("&mobileOS=android");
        urlParameters.append("&theme=mobileclient");
        // versionInfo must hold non-null String values for these keys, otherwise the cast or
        // toLowerCase throws.
        urlParameters.append("&crmType=").append(
            ((String) appSettings.versionInfo.get("productVersion")).toLowerCase());
        urlParameters.append("&style=marina");
        // Locale.toString gives forms like de_DE.
        urlParameters.append("&locale=").append(Locale.getDefault());
        urlParameters.append("&productName=").append(
            ((String) appSettings.versionInfo.get("productName")).toLowerCase());
        urlParameters.append("&productVersion=").append(
            ((String) appSettings.versionInfo.get("productVersion")).toLowerCase());
        urlParameters.append("&productRelease=").append(
            ((String) appSettings.versionInfo.get("productRelease")).toLowerCase());
        // Credentials are appended only when both username and token are present. The username is
        // URL-encoded as UTF-8.
        if (!Utilities.isEmpty(username) && !Utilities.isEmpty(sessionToken))
        {
            urlParameters.append("&shortCut=").append(URLEncoder.encode(username, "UTF-8"));
            urlParameters.append("&custLayer=C2");
            urlParameters.append("&token=").append(sessionToken);
        }
        urlParameters.append("&type=INTERACTIVE_CHART");
        urlParameters.append("&maxElAct=100");
        urlParameters.append("&minRelAct=0");
        return urlParameters.toString();
    }

    /**
     * Build the infoboard offline message
     *
     * @param resources the current resources object
     */
    public static String getInfoboardOfflineMessage(final Resources resources)
    {
        // Self-contained offline page; only the message text comes from resources, so it follows
        // the app language.
        return "<html lang=\"de\">"
            + "<head>"
            + "<title>Hello World</title>"
            + "<style>"
            + "html, body {"
            + "height: 100%;"
            + "margin-left: 3%;"
            + "margin-right: 3%;"
            + "padding: 0;"
            + "width: 94%;" + "}"
            + "body {"
            + "display: table;"
            + "}"
            + ".my-block {"
            + "text-align: center;"
            + "display: table-cell;"
            + "vertical-align: middle;"
            + "Background-color: #DODODO;"
            + "color: #848484;"
            + "font-family: \"Arial\";"
            + "}"
            + "</style>"
            + "</head>"
            + "<body>"
            + "<div class=\"my-block\">"
            + "<img src=\"file:///android_asset/ic_offline_color.png\" align=\"center\">"
            + "<p><b>" + resources.getString(R.string.infoboardCockpit_notAvailable) + "</b></p>"
            + "</div>"
            + "</body>"
            + "</html>";
    }

    public static HttpsURLConnection createSynchronousCall(final String urlString,
                                                           final Context context) throws IOException
    {
        // Allows network access on the calling thread for this synchronous request. The relaxed
        // policy stays on that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Create connection
        URL url = new URL(urlString);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Connect and read each wait up to 60 seconds.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        final String sessionToken = RestUtilities.getSessionToken(context);
        final String signature = RestUtilities.getAuthorizationString(sessionToken, sessionToken);
        final String userAgent = RestUtilities.getUserAgentString(context);
        // Set authorization and user agent header
        connection.setRequestProperty("Authorization", signature);
        connection.setRequestProperty("User-Agent", userAgent);
        // The connection is configured but not opened; the caller triggers the request and must
        // close it.
        return connection;
    }
}
