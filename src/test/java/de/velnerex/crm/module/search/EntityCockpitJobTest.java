/*
 * Checks an entity's cockpit opened from the main menu. For customers it checks the stored
 * searches' order and the selected tab. For activities, a search the server rates as costly first
 * asks the user, and only after the positive button does it run into a result list.
 */
package de.velnerex.crm.module.search;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.stream.Collectors;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

/** An entity's cockpit from the main menu, and its stored searches run into result lists. */
@RunWith(RobolectricTestRunner.class)
public class EntityCockpitJobTest {

    @Test
    public void theMainMenuOpensTheCustomersCockpitWithItsSortedSearches() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.pickDrawerItem(main, "Customers");

        // More than two entries means the searches loaded from the server have arrived, so the
        // order below is checked on the full list.
        AppTestSupport.waitUntil("the customers' cockpit lists its searches",
                () -> AppTestSupport.currentLevel(main) instanceof EntitySearchLevelFragment
                        && ((EntitySearchLevelFragment) AppTestSupport.currentLevel(main)).mListContentParcelables.size() > 2);
        EntitySearchLevelFragment cockpit = (EntitySearchLevelFragment) AppTestSupport.currentLevel(main);
        // The expected list puts the extended search and the favourites first, then the stored
        // searches as the app sorts them.
        assertEquals(Arrays.asList("Extended search: Customers", "Customers favorites", "Active customers", "All customers", "Customers nearby"),
                cockpit.mListContentParcelables.stream().map(SearchParcelable::getDisplay).collect(Collectors.toList()));
        // The main fragment's tab selection is expected to move to position 2 when the cockpit
        // opens.
        assertEquals(2, AppTestSupport.mainFragment(main).mTabLayout.getSelectedTabPosition());
    }

    @Test
    public void aCostIntensiveSearchRunsOnceTheUserAgrees() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.pickDrawerItem(main, "Activities");
        AppTestSupport.waitUntil("the activities' cockpit is open", () -> AppTestSupport.currentLevel(main) instanceof EntitySearchLevelFragment);

        AppTestSupport.tapRow(((EntitySearchLevelFragment) AppTestSupport.currentLevel(main)).mRecyclerView, "All activities");
        // The dialog only appears after the server answers with its cost estimate, so its message
        // text is polled rather than read at once.
        AppTestSupport.waitUntil("the server's cost answer asks the user", () -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("may take a long time"));
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Five results, including a finished workshop, show that the search ran in full after the
        // user agreed.
        AppTestSupport.waitUntil("the result lists every activity, the finished ones too",
                () -> AppTestSupport.currentLevel(main) instanceof WorkSpaceListLevelFragment
                        && ((WorkSpaceListLevelFragment) AppTestSupport.currentLevel(main)).mListContentParcelables.size() == 5
                        && AppTestSupport.shows(main, "Workshop product training"));
    }
}
