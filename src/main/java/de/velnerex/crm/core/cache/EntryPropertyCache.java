package de.velnerex.crm.core.cache;

import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

/**
 * Values are keyed by attribute key, but computing a missing value needs the workspace table
 * model, so all reads go through the two-argument get.
 */
public class EntryPropertyCache<V> extends PropertyCache<V> {
	/**
	 * Use {@link EntryPropertyCache#get(WorkSpaceTableModelParcelable i_workspaceTableModel, String key)} instead
	 *
	 * @param key
	 */
	@Override
	public V get(String key) {
		// Plain key lookups are refused so that a value can never be computed without the model
		// context.
		throw new UnsupportedOperationException("EntryPropertyCache must be accessed via (WorkSpaceTableModel, key)!");
	}

	@Override
	public void put(String key, V value) {
		mCacheValues.put(key, value);
	}

	/**
	 * Returns the value for a specified cache key. If no entry exists, the cache will determine the value by calling {@link #determineValue(WorkSpaceTableModelParcelable i_workspaceTableModel, String)}
	 * Subclasses of {@link EntryPropertyCache} may override {@link #determineValue(WorkSpaceTableModelParcelable i_workspaceTableModel, String)}
	 *
	 * @param key
	 */
	public V get(WorkSpaceTableModelParcelable i_workspaceTableModel, String key) {
		V cachedValue = mCacheValues.get(key);

		// A stored null counts as a miss, so a key whose determined value is null is recomputed on
		// every call.
		if (cachedValue != null) {
			return cachedValue;
		}

		// The computed value is stored before returning, so later calls for the same key skip
		// determineValue.
		V determinedValue = determineValue(i_workspaceTableModel, key);
		mCacheValues.put(key, determinedValue);
		return determinedValue;
	}

	/**
	 * Used to determine the value to cache in a subclass. This default implementation is merely a safety net and will be never invoked
	 * because {@link #get(WorkSpaceTableModelParcelable i_workspaceTableModel, String)} will always be called with a specified workspace
	 * context model.
	 *
	 * @param key
	 */
	@Override
	protected V determineValue(String key) {
		throw new UnsupportedOperationException("EntryPropertyCache must be accessed via (WorkSpaceTableModel, key)!");
	}

	/**
	 * Used to determine the value to cache in a subclass. This default implementation always throws an error.
	 *
	 * @param i_workspaceTableModel
	 * @param key
	 */
	protected V determineValue(WorkSpaceTableModelParcelable i_workspaceTableModel, String key) {
		throw new UnsupportedOperationException("determineValue() must be overridden by subClass!");
	}
}
