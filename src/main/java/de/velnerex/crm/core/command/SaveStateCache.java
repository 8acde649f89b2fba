/*
 * Keyed store of single parcelable values backed by a HashMap, created only within this package.
 */
package de.velnerex.crm.core.command;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SaveStateCache<V extends Parcelable> {
    private Map<String, V> mCacheValues;

    SaveStateCache() {
        mCacheValues = new HashMap<>();
    }

    public V get(String key) {
        V result = mCacheValues.get(key);
        // Both branches yield result, so this returns null for a missing key or a key stored with
        // null.
        return result != null ? result : null;
    }

    public void put(String key, V value) {
        mCacheValues.put(key, value);
    }

    public void clearCache() {
        mCacheValues.clear();
    }

    public void clearCacheEntry(String key) { mCacheValues.remove(key); }
}
