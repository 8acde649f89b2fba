/*
 * Base for level fragments that show one image attribute of an entity. When the activity is
 * created it reads the attribute metadata from the arguments and shows the load progress for that
 * attribute. On a fresh start it runs ResolveImageFromCacheCommand through a command chain; on
 * recreation it restores the empty and changed flags and the bitmap. The bitmap survives
 * recreation outside the Bundle: on save it is encoded into the retained fragment's save-state
 * cache and only a success flag goes into the Bundle, and on restore it is decoded and its cache
 * entry removed. Subclasses supply the actions, level icon and default drawable.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveStateCache;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.module.entity.command.ResolveImageFromCacheCommand;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;
import de.velnerex.crm.util.Utilities;

import java.util.List;
import java.util.Objects;

public abstract class AbstractImageViewLevelFragment extends AbstractFabLevelFragment {

    /**
     * Used both as the Bundle flag name and as the key of the cache entry that holds the encoded
     * bitmap.
     */
    private final String BITMAP_CACHE_KEY = "imageViewBitmap"; //$NON-NLS-1$

    /**
     * Starts true and is restored from the saved state under "isEmpty".
     */
    protected boolean mIsEmpty = true;
    protected boolean mIsChanged = false;

    /**
     * The bitmap currently shown. Besides being saved across recreation, it sets the minimum image
     * height in setImage.
     */
    protected Bitmap mBitmap;
    
    public AbstractImageViewLevelFragment() {
        super();
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        AttributeMetaDataParcelable attributeMD = arguments
                .getParcelable("attributeMetadata"); //$NON-NLS-1$
        // The progress indicator for this attribute id is shown first and hidden again near the
        // end of this method, after the image load has been started or the state restored.
        DefaultObservable
                .getInstance()
                .handleLoadImageProgressVisibility(
                        new ImageStatus(attributeMD.id,
                                ImageStatus.ProgressVisibility.VISIBLE));
        if (savedInstanceState != null) {
            mIsEmpty = savedInstanceState.getBoolean("isEmpty"); //$NON-NLS-1$
            mIsChanged = savedInstanceState.getBoolean("isChanged"); //$NON-NLS-1$
            // This is true only if storeBitmapToCache succeeded at save time. The key is missing,
            // and reads false, when no bitmap existed then.
            boolean hasBitmap = savedInstanceState
                    .getBoolean(BITMAP_CACHE_KEY);
            if (hasBitmap) {
                mBitmap = restoreBitmapFromCache();
            }
            // If nothing was restored, the image view is left as the layout defines it.
            if (mBitmap != null) {
                this.setImage(new BitmapDrawable(getResources(), mBitmap));
            }
        } else {
            // On a fresh start the image is loaded through a command chain tied to the retained
            // fragment. The command gets the value, the attribute metadata and the entry key from
            // the arguments.
            CommandLogicController.getINSTANCE().createCommandChain(
                    this.getRetainedVO().mRetainedFragment,
                    new ResolveImageFromCacheCommand(this,
                            (AttributeValueDataDimensionParcelable) arguments.getParcelable("value"), //$NON-NLS-1$
                            attributeMD,
                            arguments.getString("entryPk"))); //$NON-NLS-1$
        }
        initFabActions(getView());
        DefaultObservable
                .getInstance()
                .handleLoadImageProgressVisibility(
                        new ImageStatus(attributeMD.id,
                                ImageStatus.ProgressVisibility.INVISIBLE));
        // The superclass hook runs last, after this fragment's own restore or load and its FAB
        // setup.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Resolves the default bitmap; implementations may use context information,
     * e.g. the initials of first name and last name.
     */
    @DrawableRes
    public abstract int resolveDefaultBitmap();

    /**
     * Requires the fragment's view to exist. The height starts from the attribute's field height
     * and grows to mBitmap's height if that is taller. For example, a field height of 200 with a
     * 350-pixel bitmap gives 350, while a 120-pixel bitmap keeps 200. The height comes from
     * mBitmap, not from the drawable passed in.
     */
    public void setImage(Drawable drawable) {
        ImageView imageView = getView().findViewById(
                R.id.image_view_container);
        imageView.setVisibility(View.VISIBLE);
        AttributeMetaDataParcelable attributeMD = this.getAttributeMetaData();
        int viewHeight = AbstractFieldView.getViewHeight(getContext(),
                attributeMD.fieldHeight);

        if (mBitmap != null && mBitmap.getHeight() > viewHeight) {
            viewHeight = mBitmap.getHeight();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(drawable);

        ProgressBar progressBar = getView().findViewById(
                R.id.image_view_signature_progressbar);
        // The progress bar is optional in the layout, so it is hidden only when it is present.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only a flag goes into the Bundle; the bitmap itself is kept in the retained fragment's
        // cache.
        if (mBitmap != null) {
            boolean stored = storeBitmapToCache(mBitmap);
            savedInstanceState.putBoolean(BITMAP_CACHE_KEY, stored);
        }
        savedInstanceState.putBoolean("isEmpty", mIsEmpty); //$NON-NLS-1$
        savedInstanceState.putBoolean("isChanged", mIsChanged); //$NON-NLS-1$
    }

    /**
     * Stores the bitmap in the retained fragment's save state cache.
     *
     * @param bitmap the bitmap to store
     * @return true if the bitmap could be encoded and stored
     */
    private boolean storeBitmapToCache(Bitmap bitmap) {
        // Stores only when the context is a CursorMainActivity, using the retained fragment found
        // by its tag. If encoding returns null, nothing is put in the cache and the result is
        // false.
        boolean stored = false;
        // Store bitmap in cache
        if (getContext() instanceof CursorMainActivity) {
            CursorMainActivity ca = (CursorMainActivity) getContext();

            RetainedFragment retainedFragment = (RetainedFragment) ca.getSupportFragmentManager().findFragmentByTag(
                            "RETAINED_FRAGMENT_MAIN"); //$NON-NLS-1$
            SaveStateCache saveStateCache = new SaveStateParcelableCacheAccessor<AttributeValueDataDimensionParcelable>(
                            retainedFragment).getCache();
            AttributeValueDataDimensionParcelable cacheEntry = new AttributeValueDataDimensionParcelable();
            cacheEntry.value = DrawableResolverHelper.encodeBitmap(bitmap);
            if (cacheEntry.value != null) {
                saveStateCache.put(BITMAP_CACHE_KEY, cacheEntry);
                stored = true;
            }
        }
        return stored;
    }

    /**
     * Restores the bitmap from the retained fragment's save state cache and
     * removes the cache entry.
     *
     * @return the restored bitmap or null
     */
    private Bitmap restoreBitmapFromCache() {
        if (getContext() instanceof CursorMainActivity) {
            // Restore bitmap from cache
            CursorMainActivity ca = (CursorMainActivity) getContext();

            RetainedFragment retainedFragment = (RetainedFragment) ca.getSupportFragmentManager().findFragmentByTag(
                            "RETAINED_FRAGMENT_MAIN"); //$NON-NLS-1$
            SaveStateCache saveStateCache = new SaveStateParcelableCacheAccessor<AttributeValueDataDimensionParcelable>(
                            retainedFragment).getCache();
            // The entry is read and then cleared, so one saved bitmap can be restored only once.
            AttributeValueDataDimensionParcelable cacheEntry = (AttributeValueDataDimensionParcelable) saveStateCache
                    .get(BITMAP_CACHE_KEY);
            saveStateCache.clearCacheEntry(BITMAP_CACHE_KEY);
            // Returns null when the entry or its encoded value is missing, and also when the
            // context is not a CursorMainActivity.
            return cacheEntry != null && cacheEntry.value != null ? Utilities
                    .getImageAsBitmap(cacheEntry.value) : null;
        }
        return null;
    }

    protected abstract List<IButtonAction> resolveAvailableActions();

    @Override
    protected void resolveActionStrategy(View view) {
        // The FAB list ignores onlyDefaultActions and always returns the subclass's available
        // actions.
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveLevelFragmentFABs(boolean onlyDefaultActions) {
                return AbstractImageViewLevelFragment.this.resolveAvailableActions();
            };
        };
    }

    @Override
    public String getDisplayName(Context context) {
        // Throws NullPointerException if the arguments hold no attribute metadata or its
        // displayName is null.
        return Utilities.text2Html(Objects.requireNonNull(Objects.requireNonNull(getAttributeMetaData()).displayName));
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, resolveLevelIcon());
    }

    @DrawableRes
    protected abstract int resolveLevelIcon();

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    /**
     * Returns null when the fragment has no arguments, and also when the arguments lack
     * "attributeMetadata".
     */
    public AttributeMetaDataParcelable getAttributeMetaData() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            AttributeMetaDataParcelable attributeMD = arguments
                    .getParcelable("attributeMetadata"); //$NON-NLS-1$
            return attributeMD;
        }
        return null;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setIsEmpty(boolean isEmpty) {
        mIsEmpty = isEmpty;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public void setChanged(boolean isChanged) {
        mIsChanged = isChanged;
    }

    public boolean isChanged() {
        return mIsChanged;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_image;
    }
}
