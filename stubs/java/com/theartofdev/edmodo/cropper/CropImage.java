// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, not served by the registries).
// Starts CropImageActivity of this tree and reads its result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Crops an image: {@link #activity(Uri)} describes the crop, its builder starts {@link CropImageActivity}, and
 * {@link #getActivityResult(Intent)} reads the cropped image's Uri from the answer.
 */
public final class CropImage {

    /**
     * Request code of the crop activity's answer in onActivityResult.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2031;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_PADDING_RATIO = "com.theartofdev.edmodo.cropper.PADDING_RATIO";
    static final String EXTRA_ROTATION = "com.theartofdev.edmodo.cropper.ROTATION";
    static final String EXTRA_RESULT = "com.theartofdev.edmodo.cropper.RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The answer carried by the intent, or null when there is none (for example after a cancel).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESULT)) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    /**
     * What to crop and how.
     */
    public static final class ActivityBuilder {
        private final Uri mSource;
        private float mPaddingRatio;
        private int mRotation;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /**
         * The crop window leaves this share of the image's width (left and right) and height (top and bottom) out;
         * 0 keeps the whole image.
         */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            if (ratio < 0 || ratio >= 0.5f) {
                throw new IllegalArgumentException("Cannot set initial crop window padding value to a number < 0 or >= 0.5");
            }
            mPaddingRatio = ratio;
            return this;
        }

        /**
         * The image is turned clockwise by these degrees before it is cropped.
         */
        public ActivityBuilder setInitialRotation(int degrees) {
            mRotation = (degrees % 360 + 360) % 360;
            return this;
        }

        /**
         * Starts the crop; its answer reaches the fragment's onActivityResult with
         * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}.
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, mSource);
            intent.putExtra(EXTRA_PADDING_RATIO, mPaddingRatio);
            intent.putExtra(EXTRA_ROTATION, mRotation);
            // The request code differs from the library's, which is 203, so callers must compare
            // with the constant and not with a number.
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The answer of a crop.
     */
    public static final class ActivityResult {
        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /**
         * The file the cropped image was written to.
         */
        public Uri getUri() {
            return mUri;
        }
    }
}
