/*
 * Covers the favourites of all main-menu entities. The first test waits for the drawer badge that
 * counts loaded favourites, opens the list and compares count with badge. It then refreshes after
 * a server-side change to check that rows are replaced rather than added, and opens one favourite
 * inside its entity's favourites. The second test adds and removes a customer through the
 * long-press selection bar of a result list and asks the server for the favourite keys after each
 * step.
 */
package de.velnerex.crm.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;

/** The favourites of all main-menu entities, and adding and removing one from a result list. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Test
    public void theFavoritesListOpensAFavoriteInItsEntitysFavorites() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        TextView badge = AppTestSupport.mainFragment(main).mNavigationView.getMenu().findItem(R.id.favorite).getActionView()
                .findViewById(R.id.textView_menuItemCount);
        // The badge becomes visible only once the favourites have loaded, so it is the signal that
        // the list can be opened.
        AppTestSupport.waitUntil("the drawer counts the loaded favourites", () -> badge.getVisibility() == View.VISIBLE);
        AppTestSupport.pickDrawerItem(main, R.id.favorite);
        AppTestSupport.waitUntil("the favourites of customers and contact persons are listed",
                () -> AppTestSupport.currentLevel(main) instanceof FavoritesLevelFragment
                        && AppTestSupport.shows(main, "Müller Maschinenbau GmbH") && AppTestSupport.shows(main, "Brandt"));
        FavoritesLevelFragment favorites = (FavoritesLevelFragment) AppTestSupport.currentLevel(main);
        // The badge text equals the number of loaded favourites.
        assertEquals(String.valueOf(favorites.mListContentParcelables.size()), badge.getText().toString());

        // a favourite that another user changed comes back on a refresh and takes its own row's place
        int listed = favorites.mListContentParcelables.size();
        AppTestSupport.server().change("C-1", "Street.Customer", "Neue Straße 1");
        // After the server-side change, a refresh must bring the changed favourite back without
        // growing the list.
        favorites.onRefresh();
        // settle lets the refresh finish before the size is compared, since this check does not
        // poll.
        AppTestSupport.settle();
        assertEquals(listed, favorites.mListContentParcelables.size());

        AppTestSupport.tapRow(favorites.mRecyclerView, "Brandt");
        // The first page of the opened container must be the contact persons' favourites, so a
        // favourite opens within its entity's list, not on its own.
        AppTestSupport.waitUntil("the contact persons' favourites open on Peter Brandt",
                () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment
                        && "Contact persons favorites".equals(AppTestSupport.currentContainer(main).mLevelPagerAdapter.getItem(0).getDisplayName(main))
                        && AppTestSupport.shows(main, "Brandt"));
    }

    @Test
    public void aCustomerIsAddedToAndRemovedFromTheFavorites() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.pickDrawerItem(main, "Customers");
        AppTestSupport.waitUntil("the customers' cockpit is open", () -> AppTestSupport.currentLevel(main) instanceof EntitySearchLevelFragment);
        AppTestSupport.tapRow(((EntitySearchLevelFragment) AppTestSupport.currentLevel(main)).mRecyclerView, "All customers");
        AppTestSupport.waitUntil("all customers are listed", () -> AppTestSupport.currentLevel(main) instanceof WorkSpaceListLevelFragment
                && AppTestSupport.shows(main, "Alpen Handel GmbH"));
        WorkSpaceListLevelFragment list = (WorkSpaceListLevelFragment) AppTestSupport.currentLevel(main);

        // The add action is offered only for a customer that is not yet a favourite.
        tapSelectionAction(list, "Alpen Handel GmbH", R.drawable.ic_favorite_add);
        AppTestSupport.waitUntil("the server keeps Alpen Handel as favourite", () -> favoritePks().contains("C-3"));

        tapSelectionAction(list, "Alpen Handel GmbH", R.drawable.ic_favorite_remove);
        AppTestSupport.waitUntil("the server drops Alpen Handel from the favourites", () -> !favoritePks().contains("C-3"));
        // Only the added customer is dropped; the favourite that existed before stays.
        assertTrue(favoritePks().contains("C-1"));
    }

    private static void tapSelectionAction(WorkSpaceListLevelFragment list, String row, int actionId) {
        // A new selection is only started once the previous action mode has closed, otherwise the
        // long press would act within the old selection.
        AppTestSupport.waitUntil("no selection is open", () -> list.mLongTouchActionMode == null);
        AppTestSupport.rowOf(list.mRecyclerView, row).performLongClick();
        // The action mode is created asynchronously after the long press, and the wanted action
        // may only appear in its menu later.
        AppTestSupport.waitUntil("the selection bar offers the action", () -> list.mLongTouchActionMode != null
                && list.mLongTouchActionMode.getMenu().findItem(actionId) != null);
        // The menu item uses a custom action view, so the click goes to the title view inside it
        // rather than to the menu item.
        list.mLongTouchActionMode.getMenu().findItem(actionId).getActionView().findViewById(R.id.view_title_cab).performClick();
    }

    private static String favoritePks() {
        try {
            // The answer is the raw response text, so contains() is a substring check on the
            // returned keys.
            return AppTestSupport.askServer("favorite/v1/favorites/pks?entities=Customer");
        } catch (java.io.IOException e) {
            // A failed request is rethrown as an assertion error so it can be raised from the
            // waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
