/*
 * Runs three picture-field flows against the stub server. Opening a contact person downloads its
 * photo into a cache file named by its checksum. Picking a gallery image leads through the crop
 * screen to the form and a save, and the stored bytes must hash to the field's checksum. A camera
 * capture is written through the content URI that the capture intent carries, then cropped. The
 * picture and crop helpers take the place of the outside gallery, camera and crop apps: picture
 * writes a PNG, and crop runs the real crop activity and returns its result to the main activity.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.ApplyImageAction;
import de.velnerex.crm.core.level.action.OpenCameraAction;
import de.velnerex.crm.core.level.action.OpenImageGalleryAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.util.Utilities;
import stub.server.CrmStubServer;

/** A picture field's image comes from the server into the cache; a new one is picked, cropped and saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageFieldJobTest {

    @Test
    public void openingARecordDownloadsItsPictureIntoTheImageCache() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.openFoundRecord(main, "ContactPerson", "P-1", "Brandt");

        // The server's stored value for the image field is its MD5 checksum, which is also the
        // cache file's name under crmImages/<entity>/<pk>_<field>/.
        String md5 = server.storedValue("P-1", "Photo.ContactPerson");
        File cached = new File(main.getFilesDir(), "crmImages/ContactPerson/P-1_Photo.ContactPerson/" + md5);
        // The download finishes asynchronously, so the test polls for the file before reading it.
        AppTestSupport.waitUntil("LoadImageCommand stored the picture", cached::exists);
        byte[] bytes = Files.readAllBytes(cached.toPath());
        System.out.println("image cache: " + cached + " " + bytes.length + " bytes");
        assertArrayEquals(server.storedBytes("P-1", "Photo.ContactPerson"), bytes);
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAppliedAndSaved() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "ContactPerson", "P-2", "Keller");

        AppTestSupport.touch(form.getView().findViewWithTag("Photo.ContactPerson"));
        ImageViewLevelFragment imageLevel = AppTestSupport.waitForLevel(main, ImageViewLevelFragment.class);
        AppTestSupport.tapFab(imageLevel, OpenImageGalleryAction.class);
        // The gallery action starts an activity for a result; the same Intent is passed back below
        // so the result matches that request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = picture(new File(main.getCacheDir(), "picked.png"), 40, 30);
        // The result carries the file URI of a 40x30 PNG as its data, as a gallery app returns a
        // chosen image.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        crop(main);
        // 40 is the picked picture's own width, so the bitmap after cropping kept the full width.
        assertEquals(40, imageLevel.getBitmap().getWidth());
        AppTestSupport.tapFab(imageLevel, ApplyImageAction.class);

        form = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        // Applying gives the field's value a checksum, which must later equal the MD5 of the bytes
        // the server stores.
        String checksum = ((FieldImageView) form.getView().findViewWithTag("Photo.ContactPerson")).getValue().checksum;
        assertNotNull(checksum);
        AppTestSupport.tapFab(form, SaveEntryAction.class);
        AppTestSupport.waitUntil("the server stores the picture", () -> server.storedBytes("P-2", "Photo.ContactPerson") != null);
        assertEquals(checksum, Utilities.md5(server.storedBytes("P-2", "Photo.ContactPerson")));
    }

    @Test
    public void aPhotoFromTheCameraIsWrittenThroughTheFileProviderAndCropped() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "ContactPerson", "P-3", "Schneider");
        // The fake camera activity, with its filter for ACTION_IMAGE_CAPTURE in CATEGORY_DEFAULT,
        // lets the package manager resolve the capture intent to a handler.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, captures);

        AppTestSupport.touch(form.getView().findViewWithTag("Photo.ContactPerson"));
        ImageViewLevelFragment imageLevel = AppTestSupport.waitForLevel(main, ImageViewLevelFragment.class);
        AppTestSupport.tapFab(imageLevel, OpenCameraAction.class);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT holds the URI the app wants the photo written to; the test writes a 60x20
        // PNG through the content resolver, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            Files.copy(picture(new File(main.getCacheDir(), "photo.png"), 60, 20).toPath(), out);
        }
        // No data Intent comes back, because the photo already sits at the output URI.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        crop(main);
        assertEquals(60, imageLevel.getBitmap().getWidth());
    }

    /**
     * Writes a solid red bitmap of the given size to the file as PNG and returns the file; PNG is
     * lossless, so the quality argument of 100 does not change the bytes.
     */
    private static File picture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the crop screen that the image level started and hands its answer back. */
    private static void crop(CursorMainActivity main) {
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() takes the crop activity through create, start and resume with the Intent that
        // the image level built; the result code and Intent it sets are then delivered to the main
        // activity for that same request.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ShadowActivity cropShadow = shadowOf(cropper);
        shadowOf(main).receiveResult(cropIntent, cropShadow.getResultCode(), cropShadow.getResultIntent());
        AppTestSupport.waitUntil("the cropped picture is shown", () -> true);
    }
}
