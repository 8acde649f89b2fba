/*
 * Confirm button for an image or signature level. It finishes the autograph capture and finds the
 * image fragment shown in the main fragment's nested pagers. It can switch back to the container
 * tab. If the image is editable and was changed, it writes the bitmap bytes to the image cache
 * under an MD5 checksum and publishes a value change carrying that checksum. While the cache write
 * runs, progress is shown and then hidden again through DefaultObservable.
 */
package de.velnerex.crm.core.level.action;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.solvilix.t1autograph.T1Autograph;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.command.LevelContainerTabSelectionCommand;
import de.velnerex.crm.module.entity.AbstractImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.ValueChangeEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

public class ApplyImageAction implements IButtonAction {

    /**
     * Can be null; in that case there is no capture to finish.
     */
    private T1Autograph mAutograph;
    /**
     * When true, execute first selects the level container tab before anything else happens.
     */
    private boolean mWasAction;

    public ApplyImageAction(T1Autograph autograph, boolean wasAction) {
        this.mAutograph = autograph;
        mWasAction = wasAction;
    }

    @Override
    public void execute(RetainedFragment aRetainedFragment) {

        if(mAutograph != null) {
            mAutograph.done();
        }

        // The retained fragment's target must be a CursorMainFragment, and the current inner page
        // must be an AbstractImageViewLevelFragment. Any other type makes these casts throw
        // ClassCastException.
        CursorMainFragment cursorMainFragment = (CursorMainFragment) aRetainedFragment.getTargetFragment();
        AbstractImageViewLevelFragment imageViewLevelFragment = (AbstractImageViewLevelFragment) cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
        Bundle arguments = imageViewLevelFragment.getArguments();
        AttributeMetaDataParcelable metaData = (AttributeMetaDataParcelable) arguments.getParcelable("attributeMetadata");

        // This step comes before the early return below, so the tab is switched even when nothing
        // is saved.
        if (mWasAction) {
            LevelContainerTabSelectionCommand levelContainerTabSelectionCommand = new LevelContainerTabSelectionCommand(imageViewLevelFragment, imageViewLevelFragment.getRetainedVO().mLevelContainerFragment);
            imageViewLevelFragment.executeCommand(levelContainerTabSelectionCommand);
        }
        // A read-only attribute or an unchanged image stops here, so nothing is cached and no
        // value change event is published.
        if (metaData.readOnlyApp || !imageViewLevelFragment.isChanged()) {
            return;
        }


        // The progress events are keyed by the attribute id, so only observers for this attribute
        // react.
        DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(metaData.id, ImageStatus.ProgressVisibility.VISIBLE));

        // The layout may not contain the progress bar, so a missing view is tolerated.
        ProgressBar progressBar = (ProgressBar) imageViewLevelFragment.getView().findViewById(R.id.image_view_signature_progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        AttributeValueDataDimensionParcelable dimensionParcelable = new AttributeValueDataDimensionParcelable();

        // A missing or empty bitmap skips the cache write and leaves checksum unset. The value
        // change below is still published with that bare parcelable.
        if (imageViewLevelFragment.getBitmap() != null && !imageViewLevelFragment.isEmpty()) {

            byte[] bytes = DrawableResolverHelper.resolveByteArrayFromBitmap(imageViewLevelFragment.getBitmap());

            dimensionParcelable.checksum = Utilities.md5(bytes);

            // The cache entry is identified by entity name, entry primary key, attribute id and
            // checksum.
            ImageCacheController.getInstance().writeToImageCache(imageViewLevelFragment.getContext(), metaData.entityName, arguments.getString("entryPk"), metaData.id, dimensionParcelable.checksum, bytes);

        }

        DefaultObservable.getInstance().handleLoadImageProgressVisibility(new ImageStatus(metaData.id, ImageStatus.ProgressVisibility.INVISIBLE));

        ValueChangeEvent e = new ValueChangeEvent(imageViewLevelFragment.getArguments().getString("sourceTag"), imageViewLevelFragment.getAttributeMetaData(), dimensionParcelable);
        DefaultObservable.getInstance().handleValueChange(e);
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
        return R.drawable.ic_done;
    }

    @Override
    public int getStringRes() {
        return R.string.ok;
    }
}
