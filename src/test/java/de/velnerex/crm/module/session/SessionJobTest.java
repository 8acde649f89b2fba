/*
 * Exercises session handling from an opened main screen: recovery after the server expires a
 * token, logout through the drawer, the two-step back exit, back while the drawer is open, and
 * push registration. Each test starts from openMainScreen and reads the session token from
 * preferences. After the app acts, the test checks the server's view of that token with
 * hasSession. selectDrawerItem fires drawer menu entries by id without opening the drawer.
 * waitForStart polls the activities that the main screen started until it finds one of the wanted
 * class. Several tests reach into CursorMainFragment's pager adapters to get the current level
 * fragment and the container count.
 */
package de.velnerex.crm.module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** Session recovery, logout, leaving with back, push registration: from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    @Test
    public void anExpiredTokenIsRecoveredAndTheRefusedCallRunsAgain() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
        // Favourites are loaded with a valid session first, so the expiry below affects only the
        // reload.
        selectDrawerItem(main, R.id.favorite);
        AppTestSupport.waitUntil("the favourites show", () -> AppTestSupport.shows(main, "Brandt"));
        String expired = AppTestSupport.preference("sessionToken");
        // The server drops this token, so the next call that uses it is refused.
        AppTestSupport.server().expireSession(expired);

        // the user pulls the favourites down to reload them from the server
        AbstractFabLevelFragment favourites = (AbstractFabLevelFragment) mainFragment.mLevelContainerPagerAdapter.getCurrentFragment()
                .mLevelPagerAdapter.getCurrentFragment();
        // onRefresh stands for the pull-down gesture and sends a call with the expired token.
        favourites.onRefresh();
        // The stored token changes only once the app has logged in again in the background.
        AppTestSupport.waitUntil("a new session is recovered", () -> !expired.equals(AppTestSupport.preference("sessionToken")));
        String recovered = AppTestSupport.preference("sessionToken");
        assertTrue(AppTestSupport.server().hasSession(recovered));
        // The list must show again with the spinner stopped, meaning the refused call was repeated
        // with the new token.
        AppTestSupport.waitUntil("the reloaded favourites show", () -> AppTestSupport.shows(main, "Brandt") && !favourites.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndTheLoginScreenShowsTheForm() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        String token = AppTestSupport.preference("sessionToken");
        // Auto-login is switched on so the test can show that logout turns it off.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("AutoLogin", true).commit();

        selectDrawerItem(main, R.id.nav_logout);
        AlertDialog dialog = AppTestSupport.dialog(main, DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT);
        assertEquals("Do you want to log out?", AppTestSupport.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent loginIntent = waitForStart(main, LoginActivity.class);
        assertFalse(AppTestSupport.server().hasSession(token));
        // Logout clears the token to the empty string, turns auto-login off and records
        // intended_logout through PersistenceLogicController.
        assertEquals("", AppTestSupport.preference("sessionToken"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("AutoLogin", true));
        assertTrue(PersistenceLogicController.getBoolean(main, "intended_logout", false));
        // Built from the logout intent, the login screen must show the form rather than log in
        // again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login).getVisibility());
    }

    @Test
    public void cancellingTheLogoutKeepsTheSession() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        selectDrawerItem(main, R.id.nav_logout);
        AppTestSupport.dialog(main, DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AppTestSupport.waitUntil("the dialog is gone",
                () -> AppTestSupport.fragment(main, DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT) == null);
        assertTrue(AppTestSupport.server().hasSession(AppTestSupport.preference("sessionToken")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backTwiceInTheFirstContainerLogsOutAndClosesTheApp() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        String token = AppTestSupport.preference("sessionToken");

        // The first back only shows a toast; nothing is closed yet.
        main.onBackPressed();
        assertEquals("Press back again to close the app", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();

        Intent exit = waitForStart(main, LoginActivity.class);
        // The exit starts LoginActivity with EXIT true, which finishes itself on setup. By then
        // the server has dropped the session and the main screen is finishing.
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertFalse(AppTestSupport.server().hasSession(token));
        assertTrue(main.isFinishing());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenTheSecondContainer() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
        selectDrawerItem(main, R.id.favorite);
        // Opening favourites adds a second container beside the cockpit, so the pager index moves
        // above 0.
        AppTestSupport.waitUntil("the favourites open beside the cockpit", () -> mainFragment.mViewPager.getCurrentItem() > 0);
        int containers = mainFragment.mLevelContainerPagerAdapter.getCount();

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open when back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        AppTestSupport.waitUntil("the drawer took the back", () -> true);
        // Back was taken by the drawer: the container count is unchanged and the favourites
        // container is still current.
        assertEquals(containers, mainFragment.mLevelContainerPagerAdapter.getCount());
        assertTrue(mainFragment.mViewPager.getCurrentItem() > 0);
        drawer.closeDrawer(GravityCompat.START, false);

        // With the drawer closed, back removes the current container: the count drops by one and
        // the index returns to 0.
        main.onBackPressed();
        AppTestSupport.waitUntil("the favourites are closed",
                () -> mainFragment.mLevelContainerPagerAdapter.getCount() == containers - 1 && mainFragment.mViewPager.getCurrentItem() == 0);
    }

    @Test
    public void afterLoginTheDeviceRegistersForPushWithTheServer() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off on the device, so the registration must carry
        // enableNotifications as false.
        shadowOf(notifications).setNotificationsEnabled(false);
        CursorMainActivity main = AppTestSupport.openMainScreen();

        // The GlobalNotificationsEnabled key appearing in preferences marks the end of the
        // registration round trip.
        AppTestSupport.waitUntil("the server's answer is stored",
                () -> PreferenceManager.getDefaultSharedPreferences(main).contains("GlobalNotificationsEnabled"));
        // Registrations are looked up under the user "ADM" and keyed by the device's serial number
        // from Utilities.getSerialNumber.
        JsonNode registration = AppTestSupport.server().pushRegistrations("ADM").get(Utilities.getSerialNumber());
        assertEquals(AppTestSupport.preference("firebaseDeviceToken"), registration.path("deviceToken").asText());
        assertFalse(AppTestSupport.preference("firebaseDeviceToken").isEmpty());
        assertFalse(registration.path("enableNotifications").asBoolean());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("GlobalNotificationsEnabled", true));
    }

    /**
     * Runs the menu action for the id directly, as a tap on the drawer entry would, with no flags.
     */
    private static void selectDrawerItem(CursorMainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * getNextStartedActivity removes each intent it returns, so intents of other classes are used
     * up and skipped until one for the wanted class arrives.
     */
    private static Intent waitForStart(CursorMainActivity main, Class<?> activity) {
        Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(activity.getSimpleName() + " is started",
                () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                        && activity.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }
}
