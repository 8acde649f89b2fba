/*
 * Opens the system picker for images in external media storage and routes the result to the level
 * fragment currently shown in the main fragment's pagers, under OPEN_GALLERY_REQUEST. It holds no
 * state, so dispose has nothing to release.
 */
package de.velnerex.crm.core.level.action;

import android.content.Intent;
import android.provider.MediaStore;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.util.StringConstants;

public class OpenImageGalleryAction implements IButtonAction{

    @Override
    public void execute(RetainedFragment retainedFragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The target fragment must be a CursorMainFragment for this cast to succeed.
        CursorMainFragment cursorMainFragment = (CursorMainFragment)retainedFragment.getTargetFragment();
        // The fragment is found through two pagers: the current level container, then its current
        // level.
        AbstractLevelFragment abstractLevelFragment = cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
        abstractLevelFragment.startActivityForResult(intent, StringConstants.OPEN_GALLERY_REQUEST);
    }

    @Override
    public void dispose() {

    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_gallery;
    }

    @Override
    public int getStringRes() {
        return R.string.OpenImageGalleryAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }
}
