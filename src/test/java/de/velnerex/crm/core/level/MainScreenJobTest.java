/*
 * Drives the main screen and checks its container tabs. The cockpit search shows server data, and
 * the My CRM drawer entry opens a third container or switches to it. A folder inside it opens a
 * nested level, selecting a shallower level closes deeper ones, and the close icon removes a
 * container. An eleventh container is refused with a dialog. Results appear after the triggering
 * calls return, so each test starts from AppTestSupport.openMainScreen and polls with waitUntil.
 * The outer tabs are the CursorMainFragment's TabLayout and ViewPager, and the inner ones those of
 * a LevelContainerFragment.
 */
package de.velnerex.crm.core.level;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.module.mycrm.MyCrmLevelFragment;

/**
 * Behind the licence check the main screen opens with its cockpits; containers and levels
 * are opened, switched and closed through the drawer, the tabs and the close icon, at most ten containers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Test
    public void theMainScreenOpensWithTheDefaultCockpitSearch() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();

        // The cockpit list is filled from the server, so the test polls until the expected
        // activity title appears anywhere on the main screen.
        AppTestSupport.waitUntil("the cockpit lists the user's open activities from the server",
                () -> AppTestSupport.shows(main, "Call about the spring offer"));
    }

    @Test
    public void containersAndLevelsOpenSwitchAndClose() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = AppTestSupport.mainFragment(main);
        TabLayout containerTabs = mainFragment.mTabLayout;
        // Two container tabs exist at the start, one per cockpit. Every later tab count and index
        // is measured from this baseline.
        AppTestSupport.waitUntil("both cockpits are open", () -> containerTabs.getTabCount() == 2);

        AppTestSupport.pickDrawerItem(main, R.id.nav_mycrm);
        // A newly opened container is added and selected, so after two cockpits its tab index is 2
        // and its current level must be the My CRM list.
        AppTestSupport.waitUntil("My CRM opens as third container",
                () -> containerTabs.getTabCount() == 3 && containerTabs.getSelectedTabPosition() == 2
                        && AppTestSupport.currentLevel(main) instanceof MyCrmLevelFragment);
        // Container tabs keep their title under R.id.text_item, while level tabs use
        // R.id.txt_item, as the later call shows.
        assertEquals("My CRM", tabText(containerTabs, 2, R.id.text_item));

        containerTabs.getTabAt(0).select();
        AppTestSupport.waitUntil("the classic cockpit is selected", () -> mainFragment.mViewPager.getCurrentItem() == 0);
        // Picking My CRM while it is already open must switch to it without adding a tab, so the
        // count stays at 3.
        AppTestSupport.pickDrawerItem(main, R.id.nav_mycrm);
        AppTestSupport.waitUntil("the open My CRM is switched to, not opened twice",
                () -> mainFragment.mViewPager.getCurrentItem() == 2);
        assertEquals(3, containerTabs.getTabCount());

        LevelContainerFragment myCrm = AppTestSupport.currentContainer(main);
        // Tapping the "Sales" row of the My CRM list opens that folder as a new level inside the
        // same container, not as a new container.
        AppTestSupport.tapRow(((MyCrmLevelFragment) AppTestSupport.currentLevel(main)).getView().findViewById(R.id.mycrmlist), "Sales");
        AppTestSupport.waitUntil("the folder opens as second level", () -> myCrm.mTabLayout.getTabCount() == 2
                && myCrm.mViewPager.getCurrentItem() == 1);
        assertEquals("Sales", tabText(myCrm.mTabLayout, 1, R.id.txt_item));

        // Selecting level 0 must drop the deeper "Sales" level, leaving a single level tab.
        myCrm.mTabLayout.getTabAt(0).select();
        AppTestSupport.waitUntil("selecting the first level closes the deeper one", () -> myCrm.mTabLayout.getTabCount() == 1);

        // The close icon sits in the container tab's custom view. Closing tab 2 of 3 leaves tabs 0
        // and 1, and the selection is expected to move to index 1.
        containerTabs.getTabAt(2).getCustomView().findViewById(R.id.close_item).performClick();
        AppTestSupport.waitUntil("the close icon closes My CRM", () -> containerTabs.getTabCount() == 2);
        assertEquals(1, containerTabs.getSelectedTabPosition());
    }

    @Test
    public void anEleventhContainerIsRefusedWithAHint() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        TabLayout containerTabs = AppTestSupport.mainFragment(main).mTabLayout;
        AppTestSupport.waitUntil("both cockpits are open", () -> containerTabs.getTabCount() == 2);
        // Starting from two tabs, eight "Customers" picks raise the count through 3 to 10.
        // expected is copied into a final local because the lambda cannot capture the changing
        // loop variable.
        for (int open = 3; open <= 10; open++) {
            final int expected = open;
            AppTestSupport.pickDrawerItem(main, "Customers");
            AppTestSupport.waitUntil(open + " containers are open", () -> containerTabs.getTabCount() == expected);
        }

        // The eleventh pick must leave ten tabs and show a dialog whose android.R.id.message view
        // holds the hint text.
        AppTestSupport.pickDrawerItem(main, "Customers");
        AppTestSupport.waitUntil("the user is told to close a tab first", () -> ShadowDialog.getLatestDialog() != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                        .equals("Close a tab before opening another one."));
        assertEquals(10, containerTabs.getTabCount());
    }

    /**
     * Returns the text of the TextView with textId inside the custom view of the tab at position.
     * A tab without a custom view or without that id raises a NullPointerException.
     */
    private static String tabText(TabLayout tabs, int position, int textId) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(textId)).getText().toString();
    }
}
