/*
 * Lets the user view and replace an attribute's image. The actions always include applying the
 * image; on writable attributes they also include picking from the gallery, taking a photo and,
 * when the value has a checksum, resetting to the default. Gallery and camera results go through
 * the CropImage cropper, and the cropped result is decoded, scaled to the attribute's size limits,
 * kept in mBitmap, marked as changed and non-empty, and shown. The photo's location must be stored
 * through setCameraUri before the camera result arrives, because result handling reads it from
 * that field rather than from the returned intent.
 */
package de.velnerex.crm.module.entity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.action.ApplyImageAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.OpenCameraAction;
import de.velnerex.crm.core.level.action.OpenImageGalleryAction;
import de.velnerex.crm.core.level.action.ResetToDefaultImageAction;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.fileUpload.FileUploadLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.StringConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageViewLevelFragment extends AbstractImageViewLevelFragment {
    private Uri mCameraUri;

    /**
     * The value may be null; resolveAvailableActions checks for that before offering the reset.
     */
    public static ImageViewLevelFragment newInstance(AttributeValueDataDimensionParcelable draftValue, AttributeMetaDataParcelable attributeMetadata, String entryPk,
                                                     int fragmentTagNumber, String focusableID) {
        ImageViewLevelFragment f = new ImageViewLevelFragment();

        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagNumber));
        args.putString("sourceTag", focusableID);
        args.putParcelable("value", draftValue);
        args.putString("entryPk", entryPk);
        args.putParcelable("attributeMetadata", attributeMetadata);

        f.setArguments(args);

        return f;
    }

    @Override
    protected int resolveLevelIcon() {
        return R.drawable.ic_image;
    }

    @Override
    protected List<IButtonAction> resolveAvailableActions() {
        List<IButtonAction> actions = new ArrayList<>();
        // The apply action is offered even for read-only attributes; only the actions that change
        // the image depend on readOnlyApp.
        actions.add(new ApplyImageAction(null,true));
        if(!getAttributeMetaData().readOnlyApp) {
            actions.add(new OpenImageGalleryAction());
            actions.add(new OpenCameraAction(this));

            AttributeValueDataDimensionParcelable value = getArguments().getParcelable("value");

            // A value without a checksum gets no reset action.
            if(value != null && !Utilities.isEmpty(value.checksum)) {
                actions.add(new ResetToDefaultImageAction(value, null));
            }
        }
        return actions;
    }

    @Override
    public boolean beforeClose(AbstractCommand chainTerminatorCommand) {
        // The apply action runs before the superclass decides whether the level may close, so it
        // runs even if the close is then held back.
        new ApplyImageAction(null,false).execute(getRetainedVO().mRetainedFragment);
        return super.beforeClose(chainTerminatorCommand);
    }

    @Override
    public int resolveDefaultBitmap() {
        return R.drawable.ic_image_default;
    }

    @Override
    public void setImage(Drawable imageToBeDisplayed) {
        // The signature view is hidden before the superclass shows the image.
        View view = getView().findViewById(R.id.signature_t1_view);
        view.setVisibility(View.GONE);
        super.setImage(imageToBeDisplayed);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AttributeMetaDataParcelable draftAttributeMetaDataParcelable = getArguments().getParcelable("attributeMetadata");
        CropImage.ActivityResult result;
        Uri resultUri;
        switch (requestCode) {
            // image picked from the gallery
            case StringConstants.OPEN_GALLERY_REQUEST:
                if(resultCode == Activity.RESULT_OK) {
                    resultUri = data.getData();
                    if (resultUri != null) {
                        // A padding ratio of zero starts the crop window over the whole picture.
                        // The cropper's result comes back to this method with
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(resultUri)
                                .setInitialCropWindowPaddingRatio(0.0f)
                                .start(getContext(), this);
                    }
                }
                break;
            // image captured with the camera
            case StringConstants.OPEN_CAMERA_REQUEST:
                if(resultCode == Activity.RESULT_OK) {
                    // The photo is taken from the location stored by setCameraUri rather than from
                    // the returned intent; if none was stored, nothing is cropped.
                    resultUri = this.mCameraUri;
                    if(resultUri != null) {
                        // The cropper starts rotated by the value rotateImageIfRequired computes
                        // for this photo.
                        CropImage.activity(resultUri)
                                .setInitialCropWindowPaddingRatio(0.0f)
                                .setInitialRotation(FileUploadLogicController.rotateImageIfRequired(mCameraUri,getContext()))
                                .start(getContext(), this);
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    resultUri = result.getUri();
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(resultUri));

                        // Only after scaling to the attribute's limits does the bitmap replace
                        // mBitmap and mark the level as changed and non-empty. A missing file
                        // leaves all three untouched.
                        bitmap = DrawableResolverHelper.decodeBitmap(bitmap,draftAttributeMetaDataParcelable.maxFileSize,
                                draftAttributeMetaDataParcelable.maxWidth, draftAttributeMetaDataParcelable.maxHeight);
                        mBitmap = bitmap;
                        setChanged(true);
                        setIsEmpty(false);
                        // After a successful crop, the camera file is removed from the image cache
                        // and the stored location is cleared, so a later camera result must store
                        // a fresh location.
                        if(mCameraUri != null) {
                            File file = new File(mCameraUri.toString());
                            ImageCacheController.getInstance().removeFileFromCache(getContext(), file);
                            mCameraUri = null;
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(ImageViewLevelFragment.class.getName(),"File not found exception at onActivityResult() -> Crop View");
                    }
                }
                break;
        }
        // Runs for every request code and result, so a cancelled or unrelated result shows the
        // current bitmap again if one exists.
        if(mBitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), mBitmap);
            setImage(drawable);
        }
    }

    /**
     * Must be called with the photo's location before the camera result arrives; the location is
     * cleared again after a successful crop.
     */
    public void setCameraUri(Uri uri) {
        mCameraUri = uri;
    }
}
