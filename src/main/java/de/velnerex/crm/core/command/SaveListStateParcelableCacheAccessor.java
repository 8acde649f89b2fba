/*
 * Typed view onto a fragment's list cache; each getCache call asks the fragment again, so
 * accessors on one fragment share one cache whatever their T.
 */
package de.velnerex.crm.core.command;

import android.os.Parcelable;

public class SaveListStateParcelableCacheAccessor<T extends Parcelable> {
    private RetainedFragment mRetainedFragment;

    public SaveListStateParcelableCacheAccessor(RetainedFragment retainedFragment) {
        this.mRetainedFragment = retainedFragment;
    }

    public SaveListStateCache<T> getCache() {
        return this.mRetainedFragment.createSaveListStateCache();
    }
}
