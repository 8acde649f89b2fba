/*
 * Opens GlobalSettingsActivity from the login screen's gear and checks that what is entered there
 * reaches the login. The tests cover the server name and port, the usage-logging switch that sets
 * the Crashlytics user id, the mail address fallback, and the header panes on an xlarge screen.
 * openFromLoginScreen captures the intent that the gear starts and builds the settings activity
 * from it. leave presses back and takes the activity through pause, stop and destroy before the
 * login goes on. Preferences are driven through the settings ListView: position finds a row by its
 * key, clickPreference taps that row, and enterText fills in the edit dialog the tap opens.
 */
package de.velnerex.crm.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** The settings screen that the gear on the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsJobTest {

    @Test
    public void theServerEnteredInTheSettingsIsTheOneTheLoginUses() throws Exception {
        // Inverts port = (setting + 8) * 1000 + 443: a server on 38443 gives 38443 / 1000 - 8 =
        // 30, and integer division drops the 443.
        String portSetting = String.valueOf(AppTestSupport.server().port() / 1000 - 8);
        LoginActivity login = AppTestSupport.startLoginActivity();
        ActivityController<GlobalSettingsActivity> settings = openFromLoginScreen(login);

        enterText(settings.get(), GlobalSettingsActivity.CONNECTION_SETTINGS_SERVER_NAME, "127.0.0.1");
        enterText(settings.get(), GlobalSettingsActivity.CONNECTION_SETTINGS_PORT_RANGE, portSetting);
        // Each summary shows the value just entered.
        assertEquals("127.0.0.1", settings.get().findPreference("serverName").getSummary());
        assertEquals(portSetting, settings.get().findPreference("serverPort").getSummary());
        leave(settings);

        AppTestSupport.waitUntil("the login form is back",
                () -> login.findViewById(R.id.button_login).getVisibility() == View.VISIBLE);
        AppTestSupport.logIn(login, "admin", "admin");
        AppTestSupport.waitUntil("the stand-in refuses the licence check",
                () -> AppTestSupport.fragment(login, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        assertFalse(AppTestSupport.preference("sessionToken").isEmpty());
        // The preferences file name joins the user, the server name without its dots and the port
        // setting, for example admin_127001_30.
        assertEquals("admin_127001_" + portSetting, AppTestSupport.preference("preferencesFileName"));
    }

    @Test
    public void theUsageLoggingSwitchGivesCrashReportsTheServerAndUserAtLogin() throws Exception {
        // Crashlytics is a process-wide instance, so the user id is reset first to stop an earlier
        // test's value from satisfying the assertion.
        FirebaseCrashlytics.getInstance().setUserId(null);
        AppTestSupport.pointAppAtServer();
        LoginActivity login = AppTestSupport.startLoginActivity();
        ActivityController<GlobalSettingsActivity> settings = openFromLoginScreen(login);

        // The switch starts off, as the next test asserts, so one tap turns it on.
        clickPreference(settings.get(), GlobalSettingsActivity.USER_LOGGING);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("userLogging", false));
        leave(settings);
        logInUntilLicenceCheck(login);

        // With logging on, the login sets the user id to the server's https URL and port followed
        // by /_admin.
        assertEquals("https://127.0.0.1:" + AppTestSupport.server().port() + "/_admin",
                FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void withUsageLoggingOffTheLoginNamesNoUserForCrashReports() throws Exception {
        FirebaseCrashlytics.getInstance().setUserId(null);
        AppTestSupport.pointAppAtServer();
        LoginActivity login = AppTestSupport.startLoginActivity();
        ActivityController<GlobalSettingsActivity> settings = openFromLoginScreen(login);

        assertFalse(((android.preference.SwitchPreference) settings.get().findPreference("userLogging")).isChecked());
        leave(settings);
        logInUntilLicenceCheck(login);

        assertNull(FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void theMailAddressFallsBackToTheBuiltInOneAndAnEditIsKeptForBothScreens() throws Exception {
        LoginActivity login = AppTestSupport.startLoginActivity();
        ActivityController<GlobalSettingsActivity> settings = openFromLoginScreen(login);
        // Before any edit, the summary shows the built-in address.
        assertEquals("bcc_mailImport@crm.example", settings.get().findPreference("bccImporterAddress").getSummary());

        enterText(settings.get(), GlobalSettingsActivity.CONNECTION_SETTINGS_BCC_IMPORTER_ADDRESS, "import@example.com");
        leave(settings);

        // An edit is saved under bccImporterAddress in the default preferences and under
        // serviceRequestMail in the "tmp" file, and a newly opened settings screen shows it.
        assertEquals("import@example.com", AppTestSupport.preference("bccImporterAddress"));
        assertEquals("import@example.com", RuntimeEnvironment.getApplication().getSharedPreferences("tmp", 0)
                .getString("serviceRequestMail", ""));
        assertEquals("import@example.com", openFromLoginScreen(login).get().findPreference("bccImporterAddress").getSummary());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onALargeTabletEachHeaderOpensItsPaneAndTheMailPaneShowsTheFallback() {
        LoginActivity login = AppTestSupport.startLoginActivity();
        GlobalSettingsActivity settings = openFromLoginScreen(login).get();
        ListView headers = settings.getListView();
        // On an xlarge screen the list holds the four headers rather than the preferences
        // themselves.
        assertEquals(4, headers.getAdapter().getCount());

        // Clicking header index 1 opens the mail pane as a fragment; idling the looper lets that
        // fragment transaction run.
        headers.performItemClick(headers.getAdapter().getView(1, null, headers), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // get() throws NoSuchElementException, failing the test, if no mail pane fragment was
        // attached.
        PreferenceFragment pane = (PreferenceFragment) settings.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GlobalSettingsActivity.MailSendingPreferenceFragment).findFirst().get();
        assertEquals("bcc_mailImport@crm.example", pane.findPreference("bccImporterAddress").getSummary());
    }

    /** Taps the gear on the login screen and returns the settings screen it starts. */
    static ActivityController<GlobalSettingsActivity> openFromLoginScreen(LoginActivity login) {
        // The gear may be hidden while the screen loads, so the test waits for it before tapping.
        AppTestSupport.waitUntil("the login screen settles",
                () -> login.findViewById(R.id.button_globalsetttings).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.button_globalsetttings).performClick();
        Intent[] started = new Intent[1];
        // Intents of other classes are used up by getNextStartedActivity and skipped until the
        // settings intent arrives.
        AppTestSupport.waitUntil("the settings screen is started", () -> {
            started[0] = shadowOf(login).getNextStartedActivity();
            return started[0] != null
                    && GlobalSettingsActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        // setup() takes the activity through create, start and resume, so its preference list
        // exists before any row is looked up.
        ActivityController<GlobalSettingsActivity> settings = Robolectric.buildActivity(GlobalSettingsActivity.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The user goes back from the settings screen. */
    static void leave(ActivityController<GlobalSettingsActivity> settings) {
        settings.get().onBackPressed();
        // The controller then finishes the lifecycle, and idling runs whatever that lifecycle
        // posted before the login continues.
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logInUntilLicenceCheck(LoginActivity login) {
        AppTestSupport.logIn(login, "admin", "admin");
        AppTestSupport.waitUntil("the stand-in refuses the licence check",
                () -> AppTestSupport.fragment(login, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
    }

    /** Taps the row of the preference in the settings list. */
    static void clickPreference(GlobalSettingsActivity activity, String key) {
        ListView list = activity.getListView();
        int position = position(activity, key);
        // performItemClick needs the row view, its position and its id, and the id is taken from
        // the adapter for that position.
        list.performItemClick(row(activity, key), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row that the settings list shows for the preference. */
    static View row(GlobalSettingsActivity activity, String key) {
        ListView list = activity.getListView();
        // A null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(position(activity, key), null, list);
    }

    private static int position(GlobalSettingsActivity activity, String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only Preference items are matched by key. An unknown key throws AssertionError, so a
            // renamed key fails the test here rather than later.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        throw new AssertionError("the settings list has no row " + key);
    }

    /** Taps the preference, types the text into its dialog and taps OK. */
    static void enterText(GlobalSettingsActivity activity, String key, String text) {
        clickPreference(activity, key);
        // The latest dialog is the one the tap just opened; android.R.id.edit is the platform
        // EditTextPreference's text field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // Tapping OK commits the text, and idling lets the summary update before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
