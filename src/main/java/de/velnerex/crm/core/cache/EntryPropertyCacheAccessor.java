/*
 * Binds a property id and cache type, and routes reads and writes to the per-entry cache that the
 * given workspace table model's entry cache container returns for that id, which the container
 * creates on first lookup for known ids. On a miss, reads fall through to that cache's own value
 * computation for the key.
 */
package de.velnerex.crm.core.cache;

import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

public class EntryPropertyCacheAccessor<V> {

	private final String propertyID;
	private final PropertyCacheAccessor.CacheType cacheType;

	/* package */ EntryPropertyCacheAccessor(String i_propertyID, PropertyCacheAccessor.CacheType i_cacheType) {
		propertyID = i_propertyID;
		cacheType = i_cacheType;
	}

	/**
	 * Gets the specified cache value. If the property's cache is not available, it is created.
	 *
	 * @param i_workspaceTableModel
	 * @param key
	 */
	public V get(WorkSpaceTableModelParcelable i_workspaceTableModel, String key) {
		return getCache(i_workspaceTableModel).get(i_workspaceTableModel, key);
	}

	public void put(WorkSpaceTableModelParcelable i_workspaceTableModel, String key, V value) {
		getCache(i_workspaceTableModel).put(key, value);
	}

	/**
	 * ENTRY and WORKSPACE both look the id up in the model's entry cache container, while LEVEL or
	 * SESSION throws; the cast expects an EntryPropertyCache for the id.
	 */
	public EntryPropertyCache<V> getCache(WorkSpaceTableModelParcelable i_workspaceTableModel) {
		if (cacheType == PropertyCacheAccessor.CacheType.ENTRY) {
			return (EntryPropertyCache<V>) i_workspaceTableModel.entryCacheContainer.get(propertyID);
		} else if (cacheType == PropertyCacheAccessor.CacheType.WORKSPACE) {
			return (EntryPropertyCache<V>) i_workspaceTableModel.entryCacheContainer.get(propertyID);
		} else {
			throw new IllegalArgumentException("No cache in WorkSpaceTableModel for cacheType [" + cacheType + "]");
		}
	}

}
