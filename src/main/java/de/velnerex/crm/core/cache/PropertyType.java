/*
 * Publishes ready accessors for the read-only, required and visible per-entry Boolean properties,
 * each bound to its cache's property id and the ENTRY cache type.
 */
package de.velnerex.crm.core.cache;

public class PropertyType<S extends PropertyCache> {

	/**
	 * Each accessor's id must match a case in
	 * PropertyCacheContainerParcelable.createCacheForProperty, or its lookup finds no cache.
	 */
	public static final EntryPropertyCacheAccessor<Boolean> READONLY = new EntryPropertyCacheAccessor<>(ReadOnlyPropertyCache.PROPERTY_ID, PropertyCacheAccessor.CacheType.ENTRY);
	public static final EntryPropertyCacheAccessor<Boolean> REQUIRED = new EntryPropertyCacheAccessor<>(RequiredPropertyCache.PROPERTY_ID, PropertyCacheAccessor.CacheType.ENTRY);
	public static final EntryPropertyCacheAccessor<Boolean> VISIBLE = new EntryPropertyCacheAccessor<>(VisiblePropertyCache.PROPERTY_ID, PropertyCacheAccessor.CacheType.ENTRY);

	/** Strategy used to implement PropertyType behavior */
	private S strategy;

	private PropertyType(S i_strategy) {
		strategy = i_strategy;
	}

	public S getStrategy() {
		return strategy;
	}

}
