package de.velnerex.crm.core.cache;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapStringGenericParcelable;

import java.util.HashMap;
import java.util.Map;

public class PropertyCache<V> implements Parcelable {

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A presence byte is written first and the map only when it is present; the parcel
		// constructor reads them in the same order.
		dest.writeByte((byte) (mCacheValues != null ? 1 : 0));
		if (mCacheValues != null) {
			dest.writeParcelable(new MapStringGenericParcelable<>(mCacheValues), flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PropertyCache> CREATOR = new Creator<PropertyCache>() {
		@Override
		public PropertyCache createFromParcel(Parcel in) {
			return new PropertyCache(in);
		}

		@Override
		public PropertyCache[] newArray(int size) {
			return new PropertyCache[size];
		}
	};

	Map<String, V> mCacheValues = new HashMap<>();

	/* package */ PropertyCache() {
	}

	private PropertyCache(Parcel in) {
		// A zero presence byte restores the map as null.
		mCacheValues = in.readByte() == 0x01 ? ((MapStringGenericParcelable<V>) in.readParcelable(PropertyCache.class.getClassLoader())).getDataMap() : null;
	}

	/**
	 * Returns the value for a specified cache key. If no entry exists, the cache will determine the value by calling {@link #determineValue(String)}
	 * Subclasses of {@link PropertyCache} may override {@link #determineValue(String)}
	 *
	 * @param key
	 */
	public V get(String key) {
		V cachedValue = mCacheValues.get(key);

		// A null stored value is treated as a miss and triggers determineValue again.
		if (cachedValue != null) {
			return cachedValue;
		}

		V determinedValue = determineValue(key);
		mCacheValues.put(key, determinedValue);
		return determinedValue;
	}

	public void put(String key, V value) {
		mCacheValues.put(key, value);
	}

	/**
	 * Clear all cached property value which are stored in this cache.
	 */
	public void clearCache() {
		// Empties the map but keeps the same instance, so later puts still work.
		mCacheValues.clear();
	}

	/**
	 * Used to determine the value to cache in a subclass. This default implementation always throws an error.
	 *
	 * @param key
	 */
	protected V determineValue(String key) {
		throw new UnsupportedOperationException("determineValue() must be overridden by subClass!");
	}

	public void clearCacheEntry(String key) {
		mCacheValues.remove(key);
	}
}
