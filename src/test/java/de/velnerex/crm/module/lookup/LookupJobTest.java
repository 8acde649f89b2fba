/*
 * Covers the two ways a lookup field on a customer form gets a value: suggestions from typed text,
 * and the lookup browser level reached from the field's button. It also follows the lookup link on
 * a contact person to a separate detail level for the linked customer. The checks compare the
 * field's primary key as well as its shown text, since label and value are kept apart.
 */
package de.velnerex.crm.module.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;

/** Choosing a lookup value, and opening the record behind one. */
@RunWith(RobolectricTestRunner.class)
public class LookupJobTest {

    /** Typed text brings suggestions to pick from; the lookup browser offers the whole list. */
    @Test
    public void aLookupValueIsPickedFromSuggestionsAndFromTheBrowser() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Alpen Handel");
        // The field view carries its dotted field name as tag, the same key that type() and
        // fieldPart() take.
        FieldSplittedLookupView country = record.getView().findViewWithTag("Country.Customer");

        AppTestSupport.type(record, "Country.Customer", "an");
        // Suggestions arrive asynchronously after typing, in a list view that is only present once
        // there are results.
        AppTestSupport.waitUntil("suggestions show", () -> record.getView().findViewById(R.id.list_layout_view) != null);
        AppTestSupport.tapListItem(record.getView().findViewById(R.id.list_layout_view), "Switzerland");
        // The key is asserted right after the tap, while the shown label is awaited on the next
        // line.
        assertEquals("S_COUNTRY-CH", country.getValue().getPk());
        AppTestSupport.waitUntil("the form shows the choice", () -> AppTestSupport.shows(country, "Switzerland"));

        // The "_button" part of the split lookup view is what opens the lookup browser level.
        AppTestSupport.fieldPart(record, "Country.Customer", "_button").performClick();
        LookupBrowserLevelFragment browser = AppTestSupport.waitForLevel(main, LookupBrowserLevelFragment.class);
        AppTestSupport.tapRow(browser, "Germany");
        // Picking a row must close the browser and return to this same form instance, which the
        // identity comparison checks.
        AppTestSupport.waitUntil("the form is back with the choice", () -> AppTestSupport.currentLevel(main) == record
                && AppTestSupport.shows(country, "Germany"));
        assertEquals("S_COUNTRY-DE", country.getValue().getPk());
    }

    /** The customer named in a contact person opens in a container of its own. */
    @Test
    public void theLinkedCustomerOpensFromAContactPerson() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment contact = AppTestSupport.openRecord(main, "Contact persons", "All contact persons", "Brandt");
        // The link part only gets a click listener once the record has loaded, so clicking earlier
        // would do nothing.
        AppTestSupport.waitUntil("the link is enabled", () -> AppTestSupport.fieldPart(contact, "CustomerKey.ContactPerson", "_splittedField").hasOnClickListeners());

        AppTestSupport.fieldPart(contact, "CustomerKey.ContactPerson", "_splittedField").performClick();
        // The customer's form is recognised by a street value shown on it, because the current
        // level's type alone matches the contact form too.
        AppTestSupport.waitUntil("the customer's form shows", () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment
                && AppTestSupport.shows(AppTestSupport.currentLevel(main).getView(), "Kaiserstraße 12"));
        // A different level instance proves that the customer opened in its own container instead
        // of replacing the contact form.
        assertNotSame(contact, AppTestSupport.currentLevel(main));
        assertEquals("C-1", ((DetailViewLevelFragment) AppTestSupport.currentLevel(main)).getWorkSpace().mCurrentEntry.pk);
    }
}
