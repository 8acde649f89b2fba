/*
 * Exercises a record form end to end against the stub server. The tests show a record, step to a
 * sibling from the list in the form's sliding pane, refresh after a server-side change, save an
 * edit, refuse a save when a required field is empty, and create a customer from the entity
 * cockpit. Tests that write to the server use values varied by System.nanoTime, and each polls the
 * server or the screen until the asynchronous work is visible. One test checks the mask rule's
 * EMPTY operator directly, with no screen, through the emptyRule helper.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.CreateNewEntryAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.mask.rules.AppMaskRuleParcelable;
import stub.server.CrmStubServer;

/** Viewing, editing and creating records. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    /** The form shows a record, steps to a sibling of its list and refreshes from the server. */
    @Test
    public void aRecordStepsToASiblingAndRefreshes() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Alpen Handel");
        assertTrue(AppTestSupport.shows(record.getView(), "Mariahilfer Straße 88"));

        ((SlidingPaneLayout) record.getView().findViewById(R.id.slidingpane)).openPane();
        // Opening the pane shows the list fragment that the form keeps as a child under
        // mDependentFragmentTag.
        AbstractListLevelFragment<?> siblings = (AbstractListLevelFragment<?>) record.getChildFragmentManager().findFragmentByTag(record.mDependentFragmentTag);
        AppTestSupport.tapRow(siblings, "Weber Bau KG");
        AppTestSupport.waitUntil("the sibling's form shows", () -> AppTestSupport.shows(record.getView(), "10004"));
        // The workspace's current entry is the record that the form now shows.
        assertEquals("C-4", record.getWorkSpace().mCurrentEntry.pk);

        // The suffix makes the new street unlikely to match the one already stored, so the wait
        // below cannot pass on old data.
        String street = "Lindenallee " + System.nanoTime() % 1000;
        server.change("C-4", "Street.Customer", street);
        // onRefresh reloads the record from the server; the change is made first so the reload can
        // see it.
        record.onRefresh();
        AppTestSupport.waitUntil("the form shows the server's new street", () -> AppTestSupport.shows(record.getView(), street));
    }

    /** A changed field is saved to the server. */
    @Test
    public void aChangedFieldIsSavedToTheServer() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Weber Bau");
        // A varied number keeps the wait from passing on a phone number stored by an earlier run.
        String phone = "+49 721 " + System.nanoTime() % 100000;

        AppTestSupport.type(record, "Phone.Customer", phone);
        AppTestSupport.tapFab(record, SaveEntryAction.class);
        AppTestSupport.waitUntil("the server stores the phone", () -> phone.equals(server.stored("C-4", "Phone.Customer")));
    }

    /** A required field left empty stops the save with an error notice. */
    @Test
    public void anEmptyRequiredFieldStopsTheSave() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Schneider Logistik");

        AppTestSupport.type(record, "Name.Customer", "");
        AppTestSupport.tapFab(record, SaveEntryAction.class);
        AppTestSupport.waitUntil("an error notice shows", () -> AppTestSupport.shows(main, "Please fill in all required fields."));
        // The stored name keeps its old value after the refused save.
        assertEquals("Schneider Logistik AG", server.stored("C-2", "Name.Customer"));
    }

    /** The + of an entity's cockpit opens an empty form; saved, the server holds the new record. */
    @Test
    public void aNewCustomerIsCreatedFromTheCockpit() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.tapFab(AppTestSupport.openEntityCockpit(main, "Customers"), CreateNewEntryAction.class);
        DetailViewLevelFragment record = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        // An empty name input shows the form opened for a new record, not an existing one.
        assertEquals("", AppTestSupport.input(record, "Name.Customer").getText().toString());
        String name = "Neumann Werkzeuge " + System.nanoTime() % 100000;

        AppTestSupport.type(record, "Name.Customer", name);
        AppTestSupport.type(record, "City.Customer", "Bruchsal");
        AppTestSupport.tapFab(record, SaveEntryAction.class);
        // The test does not know the new customer's key, so it queries by name; exactly one match
        // means one record was created.
        AppTestSupport.waitUntil("the server holds the new customer", () -> server.pksWhere("Customer", "Name.Customer", name).size() == 1);
        assertEquals("Bruchsal", server.stored(server.pksWhere("Customer", "Name.Customer", name).get(0), "City.Customer"));
    }

    /**
     * The forms' EMPTY rule (the Activity's contact person is VISIBLE, the Customer's city REQUIRED, when another
     * field is not EMPTY): it holds for an empty value and fails for a filled one; "not" turns that round.
     */
    @Test
    public void theEmptyRuleHoldsForAnEmptyValueAndItsNegationForAFilledOne() {
        AppMaskRuleParcelable empty = emptyRule("CustomerKey.Activity", false);
        AppMaskRuleParcelable notEmpty = emptyRule("CustomerKey.Activity", true);
        AttributeContainerParcelable activity = new AttributeContainerParcelable();
        AttributeValueLookupVOParcelable customer = new AttributeValueLookupVOParcelable();
        activity.values.put("CustomerKey.Activity", customer);

        // A lookup holding customer C-4 counts as filled, so EMPTY fails and its negation holds.
        customer.value = new LookupVOParcelable("C-4", "10004", "Weber Bau KG");
        assertFalse(empty.validate(activity, null));
        assertTrue(notEmpty.validate(activity, null));
        // A lookup with EMPTY_KEY and blank texts counts as empty, so the two results swap.
        customer.value = new LookupVOParcelable(AttributeValueLookupVOParcelable.EMPTY_KEY, "", "");
        assertTrue(empty.validate(activity, null));
        assertFalse(notEmpty.validate(activity, null));

        AttributeContainerParcelable newCustomer = new AttributeContainerParcelable();
        AttributeValueStringParcelable street = new AttributeValueStringParcelable();
        newCustomer.values.put("Street.Customer", street);
        // For a string value, the empty string counts as empty and any text counts as filled,
        // which gives the same pattern.
        street.value = "";
        assertTrue(emptyRule("Street.Customer", false).validate(newCustomer, null));
        assertFalse(emptyRule("Street.Customer", true).validate(newCustomer, null));
        street.value = "Westliche 9";
        assertFalse(emptyRule("Street.Customer", false).validate(newCustomer, null));
        assertTrue(emptyRule("Street.Customer", true).validate(newCustomer, null));
    }

    /**
     * Builds an EMPTY rule on the field with an empty values list; not = true selects the negated
     * form.
     */
    private static AppMaskRuleParcelable emptyRule(String fieldName, boolean not) {
        AppMaskRuleParcelable rule = new AppMaskRuleParcelable();
        rule.fieldName = fieldName;
        rule.operator = AppMaskRuleParcelable.Operator.EMPTY;
        rule.values = new ArrayList<>();
        rule.not = not;
        return rule;
    }
}
