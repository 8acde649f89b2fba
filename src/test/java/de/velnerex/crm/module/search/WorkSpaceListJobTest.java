/*
 * Robolectric tests that drive the app through AppTestSupport against a CrmStubServer, either from
 * a stored search or from a record's relation tile, then check the text the screen shows and what
 * the server holds. Screens and server replies arrive asynchronously, so each step polls with
 * waitUntil before asserting instead of reading the view at once.
 */
package de.velnerex.crm.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import stub.server.CrmStubServer;

/** Result lists of a search and of a record's relation. */
@RunWith(RobolectricTestRunner.class)
public class WorkSpaceListJobTest {

    /** The list of a stored search is filtered by typing and refreshed from the server. */
    @Test
    public void aResultListIsFilteredAndRefreshedFromTheServer() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.tapRow(AppTestSupport.openEntityCockpit(main, "Customers"), "All customers");
        WorkSpaceListLevelFragment list = AppTestSupport.waitForLevel(main, WorkSpaceListLevelFragment.class);
        // The list loads asynchronously, so the count label is only read once a known customer row
        // has appeared.
        AppTestSupport.waitUntil("the list shows the customers", () -> AppTestSupport.shows(list.getView(), "Weber Bau KG"));
        View rows = list.getView().findViewById(R.id.sliding_content_view_list);
        TextView count = rows.findViewById(R.id.listView_filter_count);
        String all = count.getText().toString();
        // The unfiltered label must be a bare count such as "12 entries"; this text is reused
        // below as the total.
        assertTrue(all, all.matches("\\d+ entries"));

        ((EditText) rows.findViewById(R.id.listView_filter)).setText("karls");
        // Filtering is asynchronous, so the test waits until a row that does not match has left
        // the list.
        AppTestSupport.waitUntil("the filter narrows the list", () -> !AppTestSupport.shows(list.getView(), "Alpen Handel"));
        // The filtered label prefixes the matching count to the unfiltered text, e.g. "12 entries"
        // becomes "2 of 12 entries".
        assertEquals("2 of " + all, count.getText().toString());
        assertTrue(AppTestSupport.shows(list.getView(), "Müller Maschinenbau GmbH"));

        // The workspace id is kept so the refresh can be detected by a change of id rather than by
        // row content.
        String before = list.getWorkSpace().metaData.id;
        list.onRefresh();
        AppTestSupport.waitUntil("the list holds a new server workspace", () -> !before.equals(list.getWorkSpace().metaData.id));
        // Refreshing both creates a new server workspace and releases the old one; both are
        // checked on the stub server.
        AppTestSupport.waitUntil("the old workspace is freed on the server", () -> !server.hasWorkspace(before));
        assertTrue(server.hasWorkspace(list.getWorkSpace().metaData.id));
        // The typed filter stays applied to the refreshed rows, so the label still reads the same
        // filtered count.
        assertEquals("2 of " + all, count.getText().toString());
    }

    /** A record's relation tile opens the list of its related records. */
    @Test
    public void aRelationTileOpensTheRelatedRecords() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Müller Maschinenbau");
        RecyclerView tiles = record.getView().findViewById(R.id.subview_container);
        // The relation tile fills its count asynchronously; "2" must show before the tile is
        // tapped.
        AppTestSupport.waitUntil("the tile counts the contact persons", () -> AppTestSupport.shows(tiles, "2"));

        AppTestSupport.tapRow(tiles, "Contact persons");
        WorkSpaceListLevelFragment list = AppTestSupport.waitForLevel(main, WorkSpaceListLevelFragment.class);
        AppTestSupport.waitUntil("the related contact persons show", () -> AppTestSupport.shows(list.getView(), "Keller"));
        assertTrue(AppTestSupport.shows(list.getView(), "Brandt"));
        // A name that must not appear shows the list holds only this record's related contact
        // persons.
        assertFalse(AppTestSupport.shows(list.getView(), "Huber"));
        assertEquals("ContactPerson", list.getWorkSpace().metaData.entity);
    }

    /** With a field changed, the tile first asks to save; "No" keeps the server's value and opens the related records. */
    @Test
    public void aRelationTileOfAChangedRecordOpensTheRelatedRecordsWhenTheChangeIsDropped() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Müller Maschinenbau");
        RecyclerView tiles = record.getView().findViewById(R.id.subview_container);
        AppTestSupport.waitUntil("the tile counts the contact persons", () -> AppTestSupport.shows(tiles, "2"));
        // The server's value is captured before editing so the end of the test can prove nothing
        // was saved.
        String phone = server.stored("C-1", "Phone.Customer");

        // A time-based suffix below 100000 makes the typed number very likely differ from the
        // stored one, so the field counts as changed.
        AppTestSupport.type(record, "Phone.Customer", "+49 721 " + System.nanoTime() % 100000);
        AppTestSupport.tapRow(tiles, "Contact persons");
        AppTestSupport.waitUntil("the save prompt shows", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The negative button answers "No" to the save prompt, dropping the edit before the list
        // opens.
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

        WorkSpaceListLevelFragment list = AppTestSupport.waitForLevel(main, WorkSpaceListLevelFragment.class);
        AppTestSupport.waitUntil("the related contact persons show", () -> AppTestSupport.shows(list.getView(), "Keller"));
        // An unchanged server value proves the edit was discarded rather than written.
        assertEquals(phone, server.stored("C-1", "Phone.Customer"));
    }
}
