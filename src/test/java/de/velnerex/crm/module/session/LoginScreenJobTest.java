/*
 * Checks the login screen's visible states, the EXIT intent, auto-login on a second start and
 * offline login against credentials stored on the device. logInOnce runs one online login with the
 * auto-login switch on, up to the refused licence check, and returns the session token it
 * produced. Tests then edit the default shared preferences to set up the next start. The offline
 * tests cut the network with networkChanges(null) after a first login, so the second LoginActivity
 * has only stored data to work with. Asynchronous steps are awaited with waitUntil before any
 * assertion.
 */
package de.velnerex.crm.module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.cockpit.CockpitClassicLevelFragment;
import de.velnerex.crm.module.search.FavoritesLevelFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** The login screen and its states, auto-login on start, offline login. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobTest {

    /**
     * Views of the credentials form, all of which must be visible before a login starts.
     */
    private static final int[] FORM = {R.id.inputLayout_Username, R.id.inputLayout_Password, R.id.switch_autologin,
            R.id.button_login, R.id.button_globalsetttings};

    @Test
    public void theScreenShowsTheFormThenTheSpinnerAndTurnsRedWithoutNetwork() throws Exception {
        AppTestSupport.pointAppAtServer();
        LoginActivity activity = AppTestSupport.startLoginActivity();
        for (int id : FORM) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // List.of fixes the four labels that the visible texts must include, in any order.
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(java.util.List.of("User name", "Password", "Stay logged in", "Log in")));

        AppTestSupport.logIn(activity, "admin", "admin");
        // Checked right after logIn, without waiting: the spinner must already have replaced the
        // login button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_login).getVisibility());
        AppTestSupport.waitUntil("the licence check is refused",
                () -> AppTestSupport.fragment(activity, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);

        // Reporting no network to the activity must turn the status bar to the transparent red
        // colour.
        AppTestSupport.networkChanges(null, activity);
        assertEquals(ContextCompat.getColor(activity, R.color.color_red_A400_transparent), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void anExitIntentClosesTheScreenAtOnce() {
        // With EXIT set, the activity finishes during setup itself, before any user action.
        LoginActivity activity = org.robolectric.Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("EXIT", true)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAutoLoginTheNextStartLogsInWithTheStoredCredentials() throws Exception {
        String firstToken = logInOnce("admin", "admin");
        // the refused licence check switched auto login off again; on it is as the login with the switch on stored it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("AutoLogin", true).commit();

        // A new LoginActivity acts as a fresh start that reads the stored auto-login flag and
        // credentials.
        LoginActivity restarted = AppTestSupport.startLoginActivity();
        AppTestSupport.waitUntil("the stored login reaches the licence check",
                () -> AppTestSupport.fragment(restarted, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);

        String secondToken = AppTestSupport.preference("sessionToken");
        // The restart must open a new session, and the server must no longer know the first token.
        assertNotEquals(firstToken, secondToken);
        assertTrue(AppTestSupport.server().hasSession(secondToken));
        assertFalse(AppTestSupport.server().hasSession(firstToken));
    }

    @Test
    public void offlineTheLastUserLogsInWithTheStoredPasswordAndTheAppOpensOffline() throws Exception {
        // openMainScreen leaves behind a completed online login whose stored user and password the
        // offline login is checked against.
        AppTestSupport.openMainScreen();
        AppTestSupport.networkChanges(null);

        LoginActivity offline = AppTestSupport.startLoginActivity();
        // Offline, the screen fills in the last user's name.
        assertEquals("admin", ((android.widget.TextView) offline.findViewById(R.id.textview_username)).getText().toString());
        AppTestSupport.logIn(offline, "admin", "admin");

        Intent[] started = new Intent[1];
        AppTestSupport.waitUntil("the main screen is started",
                () -> (started[0] = shadowOf(offline).getNextStartedActivity()) != null);
        assertEquals(CursorMainActivity.class.getName(), started[0].getComponent().getClassName());
        // The isOfflineModeEnabled extra tells the main screen to work from data stored on the
        // device.
        assertTrue(started[0].getBooleanExtra("isOfflineModeEnabled", false));

        // Building the started intent into a real CursorMainActivity lets the offline content be
        // checked.
        CursorMainActivity main = Robolectric.buildActivity(CursorMainActivity.class, started[0]).setup().get();
        // the cockpit opens on the search of the settings stored on the device
        CockpitClassicLevelFragment cockpit = AppTestSupport.showCockpit(main, CockpitClassicLevelFragment.class);
        assertTrue(AppTestSupport.shows(cockpit.getView(), "My open activities"));
        AppTestSupport.pickDrawerItem(main, R.id.favorite);
        // With the network gone, the favourites can only come from device storage, so their names
        // appearing proves the offline path.
        AppTestSupport.waitUntil("the favourites stored on the device are listed", () -> AppTestSupport.currentLevel(main) instanceof FavoritesLevelFragment
                && AppTestSupport.shows(main, "Müller Maschinenbau GmbH") && AppTestSupport.shows(main, "Brandt"));
    }

    @Test
    public void offlineAWrongPasswordIsRefusedAndAutoLoginShowsTheForm() throws Exception {
        logInOnce("admin", "admin");
        // Auto-login is on, yet offline the form stays visible, so the stored flag does not
        // trigger an automatic login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("AutoLogin", true).commit();
        AppTestSupport.networkChanges(null);

        LoginActivity offline = AppTestSupport.startLoginActivity();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.button_login).getVisibility());
        AppTestSupport.logIn(offline, "admin", "wrong");

        // Offline, a wrong password raises OFFLINE_FAILURE rather than the HTTP_ERROR dialog used
        // online, and the form stays usable.
        AlertDialog dialog = AppTestSupport.dialog(offline, "OFFLINE_FAILURE");
        assertEquals("The password is wrong.", AppTestSupport.message(dialog));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.button_login).getVisibility());
    }

    /** Logs in through the screen, with the auto login switch on, up to the refused licence check. */
    private static String logInOnce(String user, String password) throws Exception {
        AppTestSupport.pointAppAtServer();
        LoginActivity activity = AppTestSupport.startLoginActivity();
        ((SwitchCompat) activity.findViewById(R.id.switch_autologin)).setChecked(true);
        AppTestSupport.logIn(activity, user, password);
        AppTestSupport.waitUntil("the licence check is refused",
                () -> AppTestSupport.fragment(activity, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        // Finishing the activity lets the caller's next startLoginActivity behave as a fresh
        // start.
        activity.finish();
        // Read after the wait, so the token is the one this login created.
        return AppTestSupport.preference("sessionToken");
    }
}
