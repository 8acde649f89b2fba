/*
 * Typed view onto a fragment's single-value cache; getCache delegates each time, returning the
 * fragment's shared instance cast to V.
 */
package de.velnerex.crm.core.command;

import android.os.Parcelable;

public class SaveStateParcelableCacheAccessor<V extends Parcelable> {
    private RetainedFragment mRetainedFragment;

    public SaveStateParcelableCacheAccessor(RetainedFragment retainedFragment) {
        this.mRetainedFragment = retainedFragment;
    }

    public SaveStateCache<V> getCache() {
        return this.mRetainedFragment.createSaveStateCache();
    }
}
