// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper, not served by the
// registries). It shows no crop screen: it applies the rotation and crop window it was started with.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the image, turns it, cuts the crop window out of it, writes the result to a file in the cache directory
 * and answers with that file's Uri. When the image cannot be read or written, it answers RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        float paddingRatio = intent.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0f);
        int rotation = intent.getIntExtra(CropImage.EXTRA_ROTATION, 0);

        try {
            Uri result = crop(source, paddingRatio, rotation);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        } catch (IOException | RuntimeException e) {
            Log.e(CropImageActivity.class.getName(), "Cropping " + source + " failed", e);
            // A failure gives RESULT_CANCELED in this stub, unlike the library's activity, which
            // answers with its own error result code and passes the exception back.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri crop(Uri source, float paddingRatio, int rotation) throws IOException {
        if (source == null) {
            throw new IOException("No image given");
        }
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Not an image: " + source);
        }

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }

        int left = Math.round(image.getWidth() * paddingRatio);
        int top = Math.round(image.getHeight() * paddingRatio);
        int width = Math.max(1, image.getWidth() - 2 * left);
        int height = Math.max(1, image.getHeight() - 2 * top);
        if (left != 0 || top != 0 || width != image.getWidth() || height != image.getHeight()) {
            image = Bitmap.createBitmap(image, left, top, width, height);
        }

        boolean png = image.hasAlpha();
        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Could not write " + file);
            }
        }
        return Uri.fromFile(file);
    }
}
