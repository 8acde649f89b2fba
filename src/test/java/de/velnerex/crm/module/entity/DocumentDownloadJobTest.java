/*
 * Opens documents found through AppTestSupport.openFoundRecord and taps the open-document action.
 * In the first test a viewer activity is registered for plain text, so the app must start an
 * ACTION_VIEW intent with read permission whose content URI yields the same bytes as the cached
 * file and the server's stored document. In the second test nothing handles the image type, so the
 * app shows a ConfirmMessageDialogFragment naming the file instead.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.OpenDocAction;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import stub.server.CrmStubServer;

/** A document is downloaded into the document cache and opened in a viewer app. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadJobTest {

    @Test
    public void aDocumentIsDownloadedAndOpenedInAViewer() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // A viewer activity registered with the shadow package manager so that a plain-text view
        // intent can resolve.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.TextViewer");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents need the default category, so the filter declares it together
        // with the action and MIME type.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Document", "D-1", "offer-2024-017.txt");

        AppTestSupport.tapFab(form, OpenDocAction.class);
        // A one-element array lets the lambda store the started intent for the assertions that
        // follow.
        Intent[] view = new Intent[1];
        AppTestSupport.waitUntil("a viewer is started", () -> (view[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("text/plain", view[0].getType());
        // The viewer must be granted read access to the content URI, checked as a bit of the
        // intent's flags.
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download lands in crmDocs under the app's files directory, named after the document.
        byte[] cached = java.nio.file.Files.readAllBytes(new File(main.getFilesDir(), "crmDocs/offer-2024-017.txt").toPath());
        // The cached copy must match the bytes the server stores for D-1.
        assertArrayEquals(server.storedBytes("D-1", null), cached);
        // The content URI given to the viewer must resolve, through the content resolver, to the
        // same bytes as the cached file.
        try (InputStream in = main.getContentResolver().openInputStream(view[0].getData())) {
            assertArrayEquals(cached, in.readAllBytes());
        }
    }

    @Test
    public void withoutAnAppForItsTypeTheDocumentCannotBeOpened() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // No viewer is registered in this test, so nothing handles an image and the dialog path is
        // taken.
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Document", "D-2", "logo-schneider.png");

        AppTestSupport.tapFab(form, OpenDocAction.class);
        // The dialog is found among the activity's fragments by its class and its MESSAGE
        // argument.
        AppTestSupport.waitUntil("a dialog says so", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ConfirmMessageDialogFragment && "The document logo-schneider.png could not be opened."
                        .equals(f.getArguments().getString(ConfirmMessageDialogFragment.MESSAGE))));
    }
}
