/*
 * Removes the active network after a customer's form is open, changes the phone number and saves.
 * The app must show its draft notice while the server keeps the old phone number.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import stub.server.CrmStubServer;

/** Offline, without a network a save keeps the change on the device as a draft. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDraftJobTest {

    @Test
    public void offlineASaveKeepsADraft() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "All customers", "Alpen Handel");
        // A null active network info is how the shadow ConnectivityManager reports no connection;
        // it is set after opening, so the record still loads from the server.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppTestSupport.type(record, "Phone.Customer", "+43 1 000000");
        AppTestSupport.tapFab(record, SaveEntryAction.class);
        AppTestSupport.waitUntil("the draft notice shows", () -> AppTestSupport.shows(main, "Saved as draft."));
        // The record opened as Alpen Handel is checked under key C-3, whose stored phone must be
        // unchanged.
        assertEquals("+43 1 5551234", server.stored("C-3", "Phone.Customer"));
    }
}
