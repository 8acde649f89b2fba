/*
 * Robolectric tests that set the device position, open circum search from the navigation drawer,
 * answer the fine-location permission request and then read the hits listed in the bottom sheet.
 * One test taps the map to show a marker's details and opens the hit in a new tab of the main
 * fragment's pager. The other moves the radius slider, expects a second hit and checks that the
 * new radius is stored under "circumValue". openCircumSearch must run before hits, text and tap,
 * because these all read the circum search fragment's view.
 */
package de.velnerex.crm.module.circumSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;

/** Finding records around the device's position on the map. */
@RunWith(RobolectricTestRunner.class)
public class CircumSearchJobTest {

    @Test
    public void theMapMarksTheCustomersAroundThePositionAndAHitOpensTheRecord() throws Exception {
        // Both tests use the same coordinates, so the same customers lie inside the radius.
        AppTestSupport.devicePositionAt(49.0094, 8.4044); // Kaiserstraße 12, Karlsruhe
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CircumSearchLevelFragment circum = openCircumSearch(main);

        // The default radius finds exactly one customer from this position.
        AppTestSupport.waitUntil("the bottom sheet lists the hits", () -> hits(circum).size() == 1);
        assertEquals("Müller Maschinenbau GmbH", hits(circum).get(0));

        View map = circum.getView().findViewById(R.id.mWebView_circumsearch_native);
        // The tap lands five pixels above the centre of the map view.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 5);
        AppTestSupport.waitUntil("the marker's details show", () -> circum.getView().findViewById(R.id.textView_header_bottomsheet) != null);
        assertEquals("Kaiserstraße 12 76133 Karlsruhe", text(circum, R.id.textView_marker_address));
        assertTrue(AppTestSupport.visibleTexts(main).contains("City:"));

        CursorMainFragment mainFragment = AppTestSupport.mainFragment(main);
        // The tab count is captured first, so that opening the record is detected as exactly one
        // extra tab.
        int tabs = mainFragment.mLevelContainerPagerAdapter.getCount();
        circum.getView().findViewById(R.id.textView_header_bottomsheet).performClick();
        AppTestSupport.waitUntil("the record opens in a new tab", () -> mainFragment.mLevelContainerPagerAdapter.getCount() == tabs + 1);
        AppTestSupport.waitUntil("the record shows", () -> AppTestSupport.shows(main, "10001"));
    }

    @Test
    public void aWiderRadiusFindsMoreAndIsKeptForTheNextSearch() throws Exception {
        AppTestSupport.devicePositionAt(49.0094, 8.4044);
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CircumSearchLevelFragment circum = openCircumSearch(main);
        AppTestSupport.waitUntil("the 50 km search answers", () -> hits(circum).size() == 1);

        SeekBar slider = circum.getView().findViewById(R.id.native_circum_search_radius_slider);
        // Setting progress from code involves no touch, so the listener's start and stop callbacks
        // are called directly, as a drag would call them.
        slider.setProgress(60);
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

        // Raising the radius from 50 to 60 reaches a second customer 53 km away, and the expected
        // list gives the order of the two hits.
        AppTestSupport.waitUntil("Mannheim, 53 km away, is found too", () -> hits(circum).size() == 2);
        assertEquals("[Müller Maschinenbau GmbH, Schneider Logistik AG]", hits(circum).toString());
        // The new radius is stored as a preference; 50 is only the default returned when nothing
        // has been stored.
        assertEquals(60, PersistenceLogicController.getInt(main, "circumValue", 50));
    }

    /** The drawer's circum search item, then the location permission allowed. */
    private static CircumSearchLevelFragment openCircumSearch(CursorMainActivity main) {
        CursorMainFragment mainFragment = AppTestSupport.mainFragment(main);
        // The cockpit tab must exist before the drawer item is used, because the new level is read
        // from the pager's current tab.
        AppTestSupport.waitUntil("the cockpit is open", () -> mainFragment.mLevelContainerPagerAdapter.getCount() > 0);
        assertTrue(mainFragment.mNavigationView.getMenu().findItem(R.id.nav_circumsearch).isVisible());
        // performIdentifierAction runs the menu item as if it had been tapped in the drawer.
        mainFragment.mNavigationView.getMenu().performIdentifierAction(R.id.nav_circumsearch, 0);
        AppTestSupport.allowRequestedPermission(main, Manifest.permission.ACCESS_FINE_LOCATION);
        // The circum search level is the current fragment of the current tab's own level pager.
        return (CircumSearchLevelFragment) mainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
    }

    /** Names in the bottom sheet's list of hits. */
    private static List<String> hits(CircumSearchLevelFragment circum) {
        List<String> names = new ArrayList<>();
        RecyclerView list = circum.getView().findViewById(R.id.markerInfos);
        if (list != null) {
            // The list is measured and laid out by hand at 480 px wide and at most 2000 px high,
            // so its rows exist as children when read; only rows that fit in that height are
            // counted.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_marker_info_item_name)).getText().toString());
            }
        }
        return names;
    }

    private static String text(CircumSearchLevelFragment circum, int id) {
        return ((TextView) circum.getView().findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point, 50 ms apart, with no meta keys, form a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
