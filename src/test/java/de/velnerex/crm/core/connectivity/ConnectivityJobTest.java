package de.velnerex.crm.core.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;

/** F5: losing and getting back the connection switches the main screen to offline mode and back online. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {

    @Test
    public void withoutANetworkTheAppWorksOfflineAndReconnectsWhenItIsBack() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
        AppTestSupport.waitUntil("the cockpit is open", () -> mainFragment.mLevelContainerPagerAdapter.getCount() > 0);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        connection(main, null);
        assertEquals(ContextCompat.getColor(main, R.color.color_red_A400_transparent), main.getWindow().getStatusBarColor());

        MenuItem customers = null;
        for (int i = 0; i < mainFragment.mNavigationView.getMenu().size(); i++) {
            if ("Customers".equals(String.valueOf(mainFragment.mNavigationView.getMenu().getItem(i).getTitle()))) {
                customers = mainFragment.mNavigationView.getMenu().getItem(i);
            }
        }
        mainFragment.mNavigationView.getMenu().performIdentifierAction(customers.getItemId(), 0);
        View[] row = new View[1];
        AppTestSupport.waitUntil("the customer searches are listed", () -> (row[0] = AppTestSupport.rowShowing(main.getWindow().getDecorView(), "Active customers")) != null);
        row[0].performClick();
        AppTestSupport.waitUntil("the search runs offline and the app says so", () -> mainFragment.mIsOfflineModeEnabled
                && AppTestSupport.shows(main, "Switched to offline mode"));

        connection(main, network);
        assertEquals(ContextCompat.getColor(main, R.color.transparent), main.getWindow().getStatusBarColor());
        AppTestSupport.waitUntil("the app offers to reconnect", () -> AppTestSupport.shows(main, "You are offline."));
        assertNotNull(mainFragment.mSnackBarGoOnline);
        main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertFalse(mainFragment.mIsOfflineModeEnabled);
        System.out.println("TEXTS " + AppTestSupport.visibleTexts(main));
    }

    /** The device's network changes and the system tells the registered receivers. */
    private static void connection(CursorMainActivity main, NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        main.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitUntil("the change is handled", () -> true);
        System.out.println("RECEIVERS " + shadowOf(main.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)) + " active " + cm.getActiveNetworkInfo() + " color " + main.getWindow().getStatusBarColor());
    }
}
