/*
 * Launches the system camera so it writes a photo into a newly created empty cache file, exposed
 * through a FileProvider content URI. The URI is stored on the image fragment given at
 * construction, while the capture result is requested by the level fragment currently shown in the
 * main fragment's pagers, under OPEN_CAMERA_REQUEST.
 */
package de.velnerex.crm.core.level.action;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.ImageViewLevelFragment;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.util.StringConstants;

import java.io.File;

public class OpenCameraAction implements IButtonAction{

    private ImageViewLevelFragment mFragment;

    public OpenCameraAction(ImageViewLevelFragment fragment){
        mFragment = fragment;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no installed app handles the capture intent, the action does nothing.
        if(cameraIntent.resolveActivity(retainedFragment.getContext().getPackageManager()) != null){

            // The retained fragment's target fragment must be a CursorMainFragment, or this cast
            // throws.
            CursorMainFragment cursorMainFragment = (CursorMainFragment)retainedFragment.getTargetFragment();
            AbstractLevelFragment abstractLevelFragment = cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();

            // empty temporary file the camera app writes the picture into
            byte[] bytesToWrite = new byte[0];
            // The millisecond timestamp makes the name differ between calls, e.g. a call at 1000
            // ms gives CameraImageTmp1000.
            String name = "CameraImageTmp" + String.valueOf(System.currentTimeMillis());
            File file = ImageCacheController.getInstance().saveFile(mFragment.getContext(), "crmImages/cameraTemp", name, bytesToWrite);
            // When the cache file cannot be created the camera is not started.
            if(file != null) {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared for the app, or getUriForFile throws.
                Uri imageUri = FileProvider.getUriForFile(mFragment.getContext(), mFragment.getActivity().getPackageName() + ".fileprovider", file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                mFragment.setCameraUri(imageUri);
                abstractLevelFragment.startActivityForResult(cameraIntent, StringConstants.OPEN_CAMERA_REQUEST);
            }

        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_camera;
    }

    @Override
    public int getStringRes() {
        return R.string.OpenCameraAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

}
