/*
 * Command that, on the worker thread after posting its UI result, empties both the list cache and
 * the single-value cache of the fragment given to its constructor.
 */
package de.velnerex.crm.core.command;

import android.os.Parcelable;

public class ClearLocalContentCommand<T extends Parcelable> extends AbstractCommand {
    /**
     * Separate from the inherited field the controller fills; the accessors below read this
     * constructor value.
     */
    private RetainedFragment mRetainedFragment;

    public ClearLocalContentCommand(RetainedFragment retainedFragment) {
        this.mRetainedFragment = retainedFragment;
    }

    @Override
    protected void handleResultCommandCall(boolean runResult) {
        super.handleResultCommandCall(runResult);

        SaveListStateParcelableCacheAccessor<T> mAccessor = new SaveListStateParcelableCacheAccessor<T>(this.mRetainedFragment);
        SaveListStateCache<T> mCache = mAccessor.getCache();
        mCache.clearCache();

        SaveStateParcelableCacheAccessor<T> mAccessorDetails = new SaveStateParcelableCacheAccessor<T>(this.mRetainedFragment);
        SaveStateCache<T> mCacheDetails = mAccessorDetails.getCache();
        mCacheDetails.clearCache();
    }
}
