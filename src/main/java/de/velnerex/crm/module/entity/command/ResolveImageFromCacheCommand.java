/*
 * Looks up a cached image for one attribute value and entry and shows it in an image level
 * fragment. When the cache has none, it falls back to the fragment's default drawable. All of this
 * work happens in handleResultInUI.
 */
package de.velnerex.crm.module.entity.command;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.module.entity.AbstractImageViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

/**
 * This command tries to resolve the image from the {@link de.velnerex.crm.module.entity.localCache.ImageCacheController}
 *
 */
public class ResolveImageFromCacheCommand extends AbstractCommand  {

    AbstractImageViewLevelFragment mFragment;
    private AttributeValueDataDimensionParcelable mValue;
    private String mEntryPk;
    private AttributeMetaDataParcelable mAmp;

    public ResolveImageFromCacheCommand(AbstractImageViewLevelFragment fragment, AttributeValueDataDimensionParcelable value, AttributeMetaDataParcelable amp, String entryPk){
        this.mFragment = fragment;
        this.mValue = value;
        this.mAmp = amp;
        this.mEntryPk = entryPk;
    }

    @Override
    protected boolean handleResultInUI() {
        // A null result means no cached image, and the empty flag is set from that before any view
        // update.
        BitmapDrawable image = ImageCacheController.resolveImage(mFragment.getContext(), mFragment.getResources(), mValue, mAmp, mEntryPk);
        mFragment.setIsEmpty(image == null);
        // With no cached image, the fragment's default resource is loaded and converted to a
        // bitmap through Utilities, so setBitmap and setImage are fed from the same source in
        // either case.
        Drawable icon = image == null ? ContextCompat.getDrawable(mFragment.getContext(), mFragment.resolveDefaultBitmap()) : image;
        mFragment.setBitmap(image != null ? image.getBitmap() : Utilities.getBitmap(icon));
        mFragment.setImage(icon);
        return super.handleResultInUI();
    }
}
