/*
 * Robolectric tests of the duplicate checks on record forms. Typing a reference number that
 * another record already uses must bring a message and an icon at the end of the field. Naming a
 * new customer like an existing one raises a notification; tapping it opens the doublet list, and
 * merging from that list fills the form from the existing customer. openDoublets is the shared
 * path from the customer cockpit's new-entry action to that list.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.CreateNewEntryAction;
import de.velnerex.crm.module.search.DoubletsLevelFragment;

/** Duplicate values and doublets. */
@RunWith(RobolectricTestRunner.class)
public class DoubletJobTest {

    /** A value of a unique field that another record uses brings a warning. */
    @Test
    public void aDuplicateValueInAUniqueFieldIsReported() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // The activity is opened from the named list of the activities cockpit.
        DetailViewLevelFragment activity = AppTestSupport.openRecord(main, "Activities", "My open activities", "Call about the spring offer");
        // Waiting for the form's current reference number ensures the form has loaded before the
        // field is changed.
        AppTestSupport.waitUntil("the activity's form shows", () -> AppTestSupport.shows(activity.getView(), "R-2024-001"));

        // This reference number belongs to another activity, so the unique-field check must flag
        // it.
        AppTestSupport.type(activity, "Reference.Activity", "R-2024-002");
        AppTestSupport.waitUntil("the duplicate is reported", () -> AppTestSupport.shows(main, "Reference no. is already used by Visit at Schneider Logistik"));
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the field shows its
        // marker.
        assertTrue(AppTestSupport.input(activity, "Reference.Activity").getCompoundDrawables()[2] != null);
    }

    /** A new customer named like an existing one brings the doublet notice and its list. */
    @Test
    public void doubletsOfANewCustomerAreListed() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DoubletsLevelFragment doublets = openDoublets(main);
        assertTrue(AppTestSupport.shows(doublets.getView(), "Karlsruhe"));
        // Exactly one doublet is listed, and its key is C-1.
        assertEquals(1, doublets.getWorkSpace().elements.size());
        assertEquals("C-1", doublets.getWorkSpace().elements.get(0).pk);
    }

    /** Merging the new customer with its doublet fills the form from the existing record. */
    @Test
    public void aNewCustomerIsMergedWithItsDoublet() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DoubletsLevelFragment doublets = openDoublets(main);

        // The merge is offered in the long-touch action menu of the doublet's row.
        AppTestSupport.longPressRow(doublets, "Müller Maschinenbau GmbH");
        AppTestSupport.tapCab(doublets, "Merge");
        // The current level must be a detail form again and must show the existing customer's
        // city.
        AppTestSupport.waitUntil("the form holds the existing customer", () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment
                && AppTestSupport.shows(AppTestSupport.currentLevel(main).getView(), "Karlsruhe"));
        DetailViewLevelFragment record = (DetailViewLevelFragment) AppTestSupport.currentLevel(main);
        // The zip code was never typed; it can only come from the merged record.
        assertEquals("76133", AppTestSupport.input(record, "ZipCode.Customer").getText().toString());
        assertEquals("Müller Maschinenbau GmbH", AppTestSupport.input(record, "Name.Customer").getText().toString());
    }

    private static DoubletsLevelFragment openDoublets(CursorMainActivity main) {
        // The new-entry action of the customers cockpit opens an empty customer form.
        AppTestSupport.tapFab(AppTestSupport.openEntityCockpit(main, "Customers"), CreateNewEntryAction.class);
        DetailViewLevelFragment record = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        // Typing the name of an existing customer raises the doublet notification.
        AppTestSupport.type(record, "Name.Customer", "Müller Maschinenbau GmbH");
        // Tapping the notification opens the doublet list as a new level.
        AppTestSupport.tapListItem(AppTestSupport.notifications(main), "1 doublet found");
        DoubletsLevelFragment doublets = AppTestSupport.waitForLevel(main, DoubletsLevelFragment.class);
        // Waiting for the doublet's name ensures the list has loaded before the callers assert on
        // it.
        AppTestSupport.waitUntil("the doublet shows", () -> AppTestSupport.shows(doublets.getView(), "Müller Maschinenbau GmbH"));
        return doublets;
    }
}
