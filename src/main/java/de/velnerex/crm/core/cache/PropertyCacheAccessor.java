/*
 * Pairs a property id with a cache type telling where that property's cache lives.
 */
package de.velnerex.crm.core.cache;

public class PropertyCacheAccessor<V> {

	/**
	 * EntryPropertyCacheAccessor serves only ENTRY and WORKSPACE; LEVEL or SESSION makes its
	 * getCache throw.
	 */
	public enum CacheType {
		ENTRY,            // cache saved in WorkSpaceTableModelParcelable
		WORKSPACE,        // cache saved in WorkSpaceTableModelParcelable
		LEVEL,
		SESSION
	}

	public final String propertyID;
	public final CacheType cacheType;

	public PropertyCacheAccessor(String i_propertyID, CacheType i_cacheType) {
		propertyID = i_propertyID;
		cacheType = i_cacheType;
	}

	public V get(String key) {
		return null;
	}

	public void clearCache() {
	}

	protected PropertyCache getCache() {
		return null;
	}

}
