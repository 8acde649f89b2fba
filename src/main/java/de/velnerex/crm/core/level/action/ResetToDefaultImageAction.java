/*
 * Resets an image field to its default picture. It cancels any running signature capture, finds
 * the image fragment currently shown in the nested pagers, clears the stored value and checksum,
 * and shows the fragment's default drawable. The fragment is marked empty and changed so the reset
 * counts as an edit.
 */
package de.velnerex.crm.core.level.action;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.solvilix.t1autograph.T1Autograph;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.AbstractImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.util.Utilities;

public class ResetToDefaultImageAction implements IButtonAction {

    private AttributeValueDataDimensionParcelable mValue;
    private T1Autograph mAutograph;

    public ResetToDefaultImageAction(AttributeValueDataDimensionParcelable value, T1Autograph autograph) {
        mValue = value;
        mAutograph = autograph;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        if (mAutograph != null) {
            // Cancelling first stops a running capture from writing a signature back after the
            // image has been reset.
            mAutograph.cancel();
        }
        // Walks from the target fragment through the container pager to the page showing now. The
        // cast fails if that page is not an image level fragment.
        AbstractImageViewLevelFragment fragment = (AbstractImageViewLevelFragment) (((CursorMainFragment)retainedFragment.getTargetFragment()).mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment());
        if (mValue != null) {
            mValue.checksum = null;
            mValue.value = null;
            // Dropping the reference means a second execute leaves the value alone and only resets
            // the view again.
            mValue = null;
        }
        fragment.setIsEmpty(true);
        fragment.setChanged(true);
        Drawable drawable = ContextCompat.getDrawable(fragment.getContext(), fragment.resolveDefaultBitmap());
        // The same default drawable is stored both as a bitmap and as the shown image, so what is
        // displayed and what is kept stay in step.
        fragment.setBitmap(Utilities.getBitmap(drawable));
        fragment.setImage(drawable);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_remove_image;
    }

    @Override
    public int getStringRes() {
        return R.string.ResetToDefaultImageAction_title;
    }
}
