/*
 * Drives the document upload end to end through the UI. The create action in the Documents cockpit
 * opens a chooser dialog, and its third entry fires a content-picking intent. The picked file's
 * result is delivered while the network is down, so the upload waits in the app's upload folder.
 * The test then arranges that folder's listing order and brings the network back. Finally it taps
 * the upload-finished notice and checks that the opened record holds the file's name and bytes on
 * the server.
 */
package de.velnerex.crm.module.fileUpload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.CreateNewEntryAction;
import de.velnerex.crm.core.notification.DocumentUploadFinishNotificationMessage;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.search.EntitySearchLevelFragment;
import stub.server.CrmStubServer;

/** A file chosen in the file explorer is uploaded as a new document, and its notice opens it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentUploadJobTest {

    @Test
    public void aFileFromTheExplorerIsUploadedAndItsNoticeOpensTheNewDocument() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        EntitySearchLevelFragment cockpit = AppTestSupport.openEntityCockpit(main, "Documents");

        AppTestSupport.tapFab(cockpit, CreateNewEntryAction.class);
        // The chooser is looked up under the cockpit's own fragment tag and shows asynchronously,
        // so the fragment under that tag is polled until it is a FileChooserDialog.
        AppTestSupport.waitUntil("the file chooser shows", () -> cockpit.getFragmentManager().findFragmentByTag(cockpit.getTag()) instanceof FileChooserDialog);
        FileChooserDialog chooser = (FileChooserDialog) cockpit.getFragmentManager().findFragmentByTag(cockpit.getTag());
        ListView choices = ((AlertDialog) chooser.getDialog()).getListView();
        // Position 2 is checked to be the "Choose a file" entry before it is clicked, so a
        // reordered chooser fails here instead of launching a different action.
        assertEquals("Choose a file", String.valueOf(choices.getAdapter().getItem(2)));
        choices.performItemClick(choices.getChildAt(2), 2, 2);

        // Robolectric records the started-for-result intent instead of launching it; this same
        // intent object is handed back to receiveResult so the activity can match the result to
        // its request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = new File(main.getCacheDir(), "visit-report.txt");
        // The file must exist before the result is delivered, because the upload reads the content
        // behind the returned URI.
        Files.write(chosen.toPath(), "Visit report: 2 spindles ordered.".getBytes(StandardCharsets.UTF_8));
        // offline, the chosen file waits in the upload cache until the network is back
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The active network is captured first because networkChanges(null, ...) drops it, and the
        // same object is needed to restore the connection later.
        AppTestSupport.networkChanges(null, main);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // beside it the empty folder that a scaled picture leaves, listed after the waiting upload's folder: the
        // file system lists by a hash of the names, so the waiting folder is renamed until it comes first
        File uploads = new File(main.getFilesDir(), "uploadFiles");
        // At this point the folder holds one entry, the waiting upload, so index 0 is its folder.
        File waiting = uploads.listFiles()[0];
        assertTrue(new File(uploads, "resizeTemp").mkdir());
        // With exactly two entries, resizeTemp at index 1 means the waiting folder is at index 0.
        // Each pass tries the next numbered name (visit-report.txt0, visit-report.txt1, ...), and
        // waiting follows the rename so the next pass moves the current folder.
        for (int n = 0; !"resizeTemp".equals(uploads.list()[1]); n++) {
            File renamed = new File(uploads, "visit-report.txt" + n);
            assertTrue(waiting.renameTo(renamed));
            waiting = renamed;
        }
        // Restoring the captured network is the change that lets the waiting upload go out.
        AppTestSupport.networkChanges(network, main);

        // the notice shows in the main screen's notification list; the user taps it
        ListView notices = main.findViewById(R.id.listView_notificationMessages);
        // A one-element array lets the lambda record the found position, since locals captured by
        // a lambda must be effectively final.
        int[] at = {-1};
        AppTestSupport.waitUntil("the upload finished notice shows", () -> {
            for (int i = 0; i < notices.getAdapter().getCount(); i++) {
                // A matching row overwrites the index and other rows keep it, so after a pass
                // at[0] is the last position holding a finish notice, or -1 if none does.
                at[0] = notices.getAdapter().getItem(i) instanceof DocumentUploadFinishNotificationMessage ? i : at[0];
            }
            return at[0] >= 0;
        });
        // getView with a null convert view builds a row view for the click, which works even when
        // that row is not laid out as a child of the list.
        notices.performItemClick(notices.getAdapter().getView(at[0], null, notices), at[0], notices.getAdapter().getItemId(at[0]));
        DetailViewLevelFragment uploaded = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        AppTestSupport.waitUntil("the new document shows its name", () -> AppTestSupport.shows(main, "visit-report.txt"));
        // The primary key of the record shown by the opened level is what ties the UI result to
        // the server's stored record.
        String pk = uploaded.getWorkSpace().mCurrentEntry.pk;
        assertEquals("visit-report.txt", server.storedValue(pk, "DocumentName.Document"));
        // The bytes read back from the chosen file must equal the content the server stored for
        // the new record.
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), server.storedBytes(pk, null));
    }
}
