/*
 * Drives the login screen's demo button, and a login against a stub server whose data report a
 * higher main release, then checks where the session ends up and which dialog stops the login.
 * Each test starts its own CrmStubServer, either on port 443 through startDemoServer or on a free
 * port found by probing. Each test stops that server in a finally block so the port is released.
 * Every test first waits for the module-failure dialog with waitForRefusedLicence. The version
 * tests then call runLoginBehindLicenceCheck to get past that dialog, and they read their server
 * data from the copy that newerServerData writes.
 */
package de.velnerex.crm.module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.util.vo.DialogConfigurationVO;
import stub.server.CrmStubServer;

/**
 * The demo version, and the dialog about a newer server version. The demo server's name resolves to
 * 127.0.0.1 on this device (AppTestSupport), where a stand-in listens on the demo URL's port 443; a newer
 * server is a stand-in whose data carry a higher main release.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAndVersionJobTest {

    @Test
    public void theDemoButtonLogsInAsWwOnTheDemoServerUpToTheLicenceCheck() throws Exception {
        // Passing null starts the server on its default data, so the release matches the app and
        // the login stops only at the licence check.
        CrmStubServer demo = startDemoServer(null);
        try {
            LoginActivity activity = AppTestSupport.startLoginActivity();
            activity.findViewById(R.id.buttonDemoVersion).performClick();
            waitForRefusedLicence(activity);

            // The stored user is "ww" even though no name was typed, so the demo button supplies
            // its own credentials.
            assertEquals("ww", AppTestSupport.preference("Username"));
            // The new token must be known to the demo server but not to the shared server from
            // server(), which shows that the demo button switched hosts.
            assertTrue(demo.hasSession(AppTestSupport.preference("sessionToken")));
            assertFalse(AppTestSupport.server().hasSession(AppTestSupport.preference("sessionToken")));
        } finally {
            demo.stop();
        }
    }

    @Test
    public void aServerOfANewerMainReleaseStopsTheLoginWithBothVersions() throws Exception {
        AppTestSupport.pointAppAtServer();
        CrmStubServer newer = null;
        // Probes setting values upward from 30 until a port binds, deriving the port as (setting +
        // 8) * 1000 + 443: setting 30 gives 38443 and 31 gives 39443. The loop ends only when
        // start succeeds, so newer is non-null afterwards.
        for (int setting = 30; newer == null; setting++) {
            try {
                newer = CrmStubServer.start((setting + 8) * 1000 + 443, newerServerData());
                // The setting is written only after a successful bind, so serverPort always names
                // a port that this server holds.
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("serverPort", String.valueOf(setting)).commit();
            } catch (BindException e) {
                // taken, try the next
            }
        }
        try {
            LoginActivity login = AppTestSupport.startLoginActivity();
            AppTestSupport.logIn(login, "admin", "admin");
            waitForRefusedLicence(login);
            AppTestSupport.runLoginBehindLicenceCheck(login);

            AlertDialog dialog = AppTestSupport.dialog(login, DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT);
            // The message pairs the server's release 21, taken from the edited data, with the
            // app's own 20.
            assertEquals("Server version 21.2.11 does not match app version 20.2.11.", AppTestSupport.message(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog returns the user to the credentials form, and no other screen
            // may have been started.
            AppTestSupport.waitUntil("the form is back", () -> login.findViewById(R.id.button_login).isShown());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            newer.stop();
        }
    }

    @Test
    public void aNewerDemoServerOffersThePlayStore() throws Exception {
        CrmStubServer demo = startDemoServer(newerServerData());
        try {
            LoginActivity login = AppTestSupport.startLoginActivity();
            login.findViewById(R.id.buttonDemoVersion).performClick();
            waitForRefusedLicence(login);
            AppTestSupport.runLoginBehindLicenceCheck(login);

            // A newer demo server is answered with the store dialog, not with the confirm dialog
            // that the configured server gets.
            AlertDialog dialog = AppTestSupport.dialog(login, "OPEN_PLAY_STORE");
            assertEquals("Open PlayStore", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The one-element array lets the polling lambda keep the intent it found, because a
            // lambda cannot assign a local variable.
            Intent[] store = new Intent[1];
            AppTestSupport.waitUntil("the store is opened", () -> (store[0] = shadowOf(login).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, store[0].getAction());
            assertEquals("market://search?q=pub:Example Publisher", store[0].getDataString());
        } finally {
            demo.stop();
        }
    }

    /**
     * The module-failure fragment being attached is how these tests know the login has reached the
     * licence check.
     */
    private static void waitForRefusedLicence(LoginActivity activity) {
        AppTestSupport.waitUntil("the licence check is refused",
                () -> AppTestSupport.fragment(activity, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
    }

    /** The stand-in for the demo server on 443; another run holding that port is waited for. */
    private static CrmStubServer startDemoServer(Path data) throws Exception {
        AppTestSupport.server();
        // Retries once a second, and rethrows the BindException once the counter passes 60, so a
        // port held for more than about a minute fails the test.
        for (int attempt = 0; ; attempt++) {
            try {
                return CrmStubServer.start(443, data);
            } catch (BindException e) {
                if (attempt > 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** The stand-in's data with the next main release (21 instead of 20). */
    private static Path newerServerData() throws Exception {
        // Reads the default data file as UTF-8 text, so that a copy can be edited without touching
        // the shared file.
        String data = new String(Files.readAllBytes(Paths.get(CrmStubServer.DATA_FILE)), "UTF-8");
        Path file = Files.createTempFile("crm-data-newer", ".json");
        // The replace matches the exact text "mainRelease": "20", including the space after the
        // colon; if the file is formatted differently, nothing changes and the copy keeps release
        // 20.
        Files.write(file, data.replace("\"mainRelease\": \"20\"", "\"mainRelease\": \"21\"").getBytes("UTF-8"));
        return file;
    }
}
