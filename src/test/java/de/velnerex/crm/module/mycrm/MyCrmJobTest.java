/*
 * Walks My CRM from the navigation drawer: a folder row reveals a bookmark, the bookmark runs a
 * search, and a mask opens an entity cockpit. Between bookmark and mask, My CRM is picked again
 * and its first tab selected so that the levels the folder opened are closed. The list helper
 * reads the recycler view of whatever level is current, so every tap goes to the level on screen.
 */
package de.velnerex.crm.module.mycrm;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.search.EntitySearchLevelFragment;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;

/** My CRM lists the user's folders, bookmarks and masks from the server; each opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class MyCrmJobTest {

    @Test
    public void foldersBookmarksAndMasksOpenWhatTheyName() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.pickDrawerItem(main, R.id.nav_mycrm);
        AppTestSupport.waitUntil("My CRM is open", () -> AppTestSupport.currentLevel(main) instanceof MyCrmLevelFragment);

        AppTestSupport.tapRow(list(main), "Sales");
        AppTestSupport.waitUntil("the folder shows its bookmark", () -> AppTestSupport.shows(main, "Key accounts"));
        AppTestSupport.tapRow(list(main), "Key accounts");
        // The bookmark's search result sits at pager position 0 of the current container and must
        // hold exactly two entries, while the first one is opened as a detail level.
        AppTestSupport.waitUntil("the bookmark lists both customers and opens the first",
                () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment
                        && ((WorkSpaceListLevelFragment) AppTestSupport.currentContainer(main).mLevelPagerAdapter.getItem(0)).mListContentParcelables.size() == 2
                        && AppTestSupport.shows(main, "Müller Maschinenbau GmbH") && AppTestSupport.shows(main, "Schneider Logistik AG"));

        AppTestSupport.pickDrawerItem(main, R.id.nav_mycrm);
        AppTestSupport.waitUntil("My CRM is shown again", () -> AppTestSupport.currentLevel(main) instanceof MyCrmLevelFragment);
        // Selecting the first tab closes the levels after it; the wait on a tab count of 1 makes
        // sure the folder level is gone before the mask row is looked for.
        AppTestSupport.currentContainer(main).mTabLayout.getTabAt(0).select();
        AppTestSupport.waitUntil("the folder level is closed", () -> AppTestSupport.currentContainer(main).mTabLayout.getTabCount() == 1);
        // The mask row is looked up in the My CRM list of the current level, which is only
        // reliable after the tab reset above.
        AppTestSupport.tapRow(list(main), "New activity");
        AppTestSupport.waitUntil("the mask opens the activities' cockpit",
                () -> AppTestSupport.currentLevel(main) instanceof EntitySearchLevelFragment && AppTestSupport.shows(main, "My open activities"));
    }

    /**
     * Fetched anew on each call because the current level changes between taps.
     */
    private static RecyclerView list(CursorMainActivity main) {
        return AppTestSupport.currentLevel(main).getView().findViewById(R.id.mycrmlist);
    }
}
