/*
 * Simulates another app sharing a text file into the CRM. A SEND intent carrying the file's URI
 * starts the login activity, and the main activity that login starts is delivered to the
 * already-open main screen as a new intent. Once the storage permission is granted, the upload
 * runs and reports its finish in the notification list, and tapping that notice opens a result
 * with the single uploaded document.
 */
package de.velnerex.crm.module.fileUpload;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.session.LoginActivity;

/** A file shared into the CRM from another app is uploaded as a document. */
@RunWith(RobolectricTestRunner.class)
public class ShareFilesJobTest {

    @Test
    public void aSharedFileBecomesADocumentOnTheServer() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        File file = new File(main.getCacheDir(), "visit-report.txt");
        Files.write(file.toPath(), "Visit at Schneider Logistik".getBytes(StandardCharsets.UTF_8));

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The clip data carries the same URI as EXTRA_STREAM, so the file is found whichever of
        // the two the receiving code reads.
        share.setClipData(ClipData.newRawUri("visit-report.txt", Uri.fromFile(file)));
        Robolectric.buildActivity(LoginActivity.class, share).setup();
        // The login activity only forwards the share; its started main-activity intent is fetched
        // and handed to the existing main screen as a new intent.
        AppTestSupport.deliverNewIntent(main, AppTestSupport.startedActivity(CursorMainActivity.class));
        // The upload proceeds only after the read-storage permission request is answered with a
        // grant.
        AppTestSupport.allowRequestedPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE);

        AppTestSupport.waitUntil("the upload is reported finished", () -> AppTestSupport.shows(main, "The file was uploaded."));
        ListView messages = main.findViewById(R.id.listView_notificationMessages);
        // The first row is tapped on the assumption that the finish notice is at position 0 of the
        // notification list.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil("the uploaded document opens", () -> AppTestSupport.shows(main, "1 entry")
                && AppTestSupport.shows(main, "visit-report.txt"));
    }
}
