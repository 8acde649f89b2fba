/*
 * Keyed store of parcelable lists, created only within this package.
 */
package de.velnerex.crm.core.command;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaveListStateCache<T extends Parcelable> {
    private Map<String, ArrayList<T>> mCacheValues;

    SaveListStateCache() {
        mCacheValues = new HashMap<>();
    }

    public ArrayList<T> get(String key) {
        ArrayList<T> result = mCacheValues.get(key);

        // A missing key or a null entry yields a new empty list that is not stored, so edits to it
        // are lost unless put.
        return result != null ? result : new ArrayList<T>();
    }

    public void put(String key, ArrayList<T> value) {
        mCacheValues.put(key, value);
    }

    public void clearCache() {
        mCacheValues.clear();
    }

    public void clearCacheEntry(String key) { mCacheValues.remove(key); }
}
