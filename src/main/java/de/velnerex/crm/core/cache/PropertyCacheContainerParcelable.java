/*
 * Keeps one property cache per property id, creating the read-only, required or visible cache on
 * its first lookup and handing back the same instance on later lookups. The whole map can be
 * written to a parcel and rebuilt from one.
 */
package de.velnerex.crm.core.cache;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelable;

import java.util.HashMap;
import java.util.Map;

public class PropertyCacheContainerParcelable implements Parcelable {

	public static final Creator<PropertyCacheContainerParcelable> CREATOR = new Creator<PropertyCacheContainerParcelable>() {
		@Override
		public PropertyCacheContainerParcelable createFromParcel(Parcel in) {
			return new PropertyCacheContainerParcelable(in);
		}

		@Override
		public PropertyCacheContainerParcelable[] newArray(int size) {
			return new PropertyCacheContainerParcelable[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A leading flag byte tells whether the map exists, and the parcel constructor reads the
		// map only when that flag is 1, so both sides must keep this order.
		dest.writeByte((byte) (mEntryCache != null ? 1 : 0));
		if (mEntryCache != null) {
			dest.writeParcelable(new MapParcelable<>(mEntryCache), flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Map<String, PropertyCache> mEntryCache = new HashMap<>();

	public PropertyCacheContainerParcelable() {
	}

	private PropertyCacheContainerParcelable(Parcel in) {
		mEntryCache = in.readByte() == 0x01 ? ((MapParcelable<PropertyCache>) in.readParcelable(PropertyCacheContainerParcelable.class.getClassLoader())).getDataMap() : null;
	}

	public PropertyCache get(String propertyId) {
		PropertyCache propertyCache = mEntryCache.get(propertyId);

		if (propertyCache != null) {
			return propertyCache;
		}

		propertyCache = createCacheForProperty(propertyId);

		return propertyCache;
	}

	@SuppressWarnings("unchecked")
	private PropertyCache createCacheForProperty(String propertyId) {
		EntryPropertyCache entryPropertyCache = null;

		// An id other than the three PROPERTY_ID constants leaves the result null, and that null
		// is stored and returned.
		switch (propertyId) {
			case ReadOnlyPropertyCache.PROPERTY_ID:
				entryPropertyCache = new ReadOnlyPropertyCache();
				break;
			case RequiredPropertyCache.PROPERTY_ID:
				entryPropertyCache = new RequiredPropertyCache();
				break;
			case VisiblePropertyCache.PROPERTY_ID:
				entryPropertyCache = new VisiblePropertyCache();
				break;
		}

		mEntryCache.put(propertyId, entryPropertyCache);

		return entryPropertyCache;
	}

	public void clearAllCaches() {
		// Only the cached values are emptied; the caches stay mapped, so later lookups reuse them
		// and recompute each value.
		for (Map.Entry<String, PropertyCache> cacheEntry : mEntryCache.entrySet()) {
			cacheEntry.getValue().clearCache();
		}
	}
}
