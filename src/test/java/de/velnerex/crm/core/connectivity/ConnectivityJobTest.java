/*
 * Simulates losing and regaining the network on the main screen through
 * AppTestSupport.networkChanges and checks the visible and internal signs of offline mode. These
 * signs are the red or transparent status bar, the main fragment's offline flag, the list's swipe
 * refresh, and records readable from the device's copy. On return the first test expects a
 * reconnect snackbar and a recovered session, seen as a new workspace id, and tapping reconnect
 * restores online mode. The second test drops the network again while the offer shows and expects
 * it withdrawn with offline mode kept.
 */
package de.velnerex.crm.core.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

/** Losing and getting back the connection switches the main screen to offline mode and back online. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {

    @Test
    public void withoutNetworkTheAppWorksOfflineAndGoesOnlineAgainWhenItIsBack() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = AppTestSupport.mainFragment(main);
        // Captured while online so the same network can be handed back later to simulate its
        // return.
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The record is opened online first; the offline part later expects it from the device's
        // copy.
        DetailViewLevelFragment seen = AppTestSupport.openRecord(main, "Customers", "Active customers", "Schneider Logistik AG");
        AppTestSupport.waitUntil("the record shows its address", () -> AppTestSupport.shows(seen.getView(), "Hafenweg 3"));
        main.onBackPressed();
        WorkSpaceListLevelFragment customers = AppTestSupport.waitForLevel(main, WorkSpaceListLevelFragment.class);
        // Remembered before the outage so the recovery can be detected by the id changing.
        String workSpaceId = workSpaceId(customers);

        // A null network means no connection; the status bar turns red at once, so it is asserted
        // without waiting.
        AppTestSupport.networkChanges(null, main);
        assertEquals(ContextCompat.getColor(main, R.color.color_red_A400_transparent), main.getWindow().getStatusBarColor());
        // The switch to offline mode is awaited after a refresh attempt, not right after the
        // network change.
        customers.onRefresh();
        AppTestSupport.waitUntil("the app says it works offline", () -> AppTestSupport.shows(main, "Switched to offline mode"));
        assertTrue(mainFragment.mIsOfflineModeEnabled);
        assertFalse(customers.mSwipeRefreshLayout.isEnabled());
        AppTestSupport.tapRow(customers, "Schneider Logistik AG");
        DetailViewLevelFragment record = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        AppTestSupport.waitUntil("the record opens from the device's copy", () -> AppTestSupport.shows(record.getView(), "Hafenweg 3"));

        // Handing back the saved network resets the status bar colour at once, while the reconnect
        // offer appears asynchronously.
        AppTestSupport.networkChanges(network, main);
        assertEquals(ContextCompat.getColor(main, R.color.transparent), main.getWindow().getStatusBarColor());
        AppTestSupport.waitUntil("the app offers to reconnect", () -> AppTestSupport.shows(main, "You are offline.")
                && AppTestSupport.shows(main, "RECONNECT"));
        // Recovery gives the list's workspace a new server id, so inequality with the saved id
        // shows it finished.
        AppTestSupport.waitUntil("the session is recovered with the list's workspace under the server's new id",
                () -> !workSpaceId.equals(workSpaceId(customers)));
        // The snackbar's action button is found by the Material library's view id and tapped like
        // the "RECONNECT" button.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.waitUntil("the offer is gone", () -> !AppTestSupport.shows(main, "You are offline."));
        assertFalse(mainFragment.mIsOfflineModeEnabled);
        assertTrue(customers.mSwipeRefreshLayout.isEnabled());
    }

    @Test
    public void aConnectionLostAgainBeforeReconnectingWithdrawsTheOffer() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = AppTestSupport.mainFragment(main);
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The list is reached through the cockpit without opening a record, since only the offer
        // is under test here.
        AppTestSupport.tapRow(AppTestSupport.openEntityCockpit(main, "Customers"), "Active customers");
        WorkSpaceListLevelFragment customers = AppTestSupport.waitForLevel(main, WorkSpaceListLevelFragment.class);
        AppTestSupport.networkChanges(null, main);
        customers.onRefresh();
        AppTestSupport.waitUntil("the app works offline", () -> mainFragment.mIsOfflineModeEnabled);
        AppTestSupport.networkChanges(network, main);
        AppTestSupport.waitUntil("the app offers to reconnect", () -> mainFragment.mSnackBarGoOnline != null);

        // The asserts follow directly without waiting, so withdrawing the offer and keeping
        // offline mode happen within the network change itself.
        AppTestSupport.networkChanges(null, main);
        assertNull(mainFragment.mSnackBarGoOnline);
        assertTrue(mainFragment.mIsOfflineModeEnabled);
        // Any colour but transparent counts, since the test only checks that the online look was
        // not restored.
        assertNotEquals(ContextCompat.getColor(main, R.color.transparent), main.getWindow().getStatusBarColor());
    }

    /**
     * Reads the level's private workspace by reflection and returns its metadata id, used to tell
     * the old session's workspace from the recovered one.
     */
    private static String workSpaceId(WorkSpaceListLevelFragment level) {
        WorkSpaceParcelable workSpace = ReflectionHelpers.getField(level, "mWorkSpace");
        return workSpace.metaData.id;
    }
}
