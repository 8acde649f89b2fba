/*
 * Reads entity metadata records and answers per-entity questions from them: whether an entity
 * exists, can be created, favorited or observed, which id a shortcut maps to, and which mask
 * applies. resolveEntityMetaDatas is the one source for the list. With a retained fragment, it
 * caches the list in that fragment's SaveListStateCache under a single key; without one, it reads
 * all records from the database on each call. isEmdCreatable, isFavoritable and isObservable pass
 * a null fragment and so read the database every time.
 */
package de.velnerex.crm.core.persistence.controller;

import androidx.annotation.Nullable;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveListStateCache;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class EntityMetaDataLogicController {
	/**
	 * Returns null for an empty name and when no record's id equals entityName exactly; the first
	 * matching record wins.
	 */
	public static EntityMetaDataParcelable resolveEntityMetaData(RetainedFragment retainedFragment, String entityName) {
		if (Utilities.isEmpty(entityName)) return null;

		ArrayList<EntityMetaDataParcelable> entityMetaDataParcelables = resolveEntityMetaDatas(retainedFragment);

		if(entityMetaDataParcelables != null && entityMetaDataParcelables.size() >= 0){
			for (EntityMetaDataParcelable entityMetaDataParcelable : entityMetaDataParcelables) {
				if (entityMetaDataParcelable.id.equals(entityName)) {
					return entityMetaDataParcelable;
				}
			}
		}
		return null;
	}

	public static ArrayList<EntityMetaDataParcelable> resolveEntityMetaDatas(RetainedFragment retainedFragment) {
		String entityMetaDataKey = "entityMetaData";
		ArrayList<EntityMetaDataParcelable> entityMetaDataParcelables;
		if (retainedFragment != null) {
			SaveListStateCache cache = new SaveListStateParcelableCacheAccessor<>(retainedFragment).getCache();
			// The cache is refilled when the entry is missing or empty, so an empty database
			// result is read again on the next call instead of staying cached.
			entityMetaDataParcelables = cache.get(entityMetaDataKey);

			if (entityMetaDataParcelables == null || entityMetaDataParcelables.size() == 0) {
				entityMetaDataParcelables = DatabaseManager.getInstance().readEntries(EntityMetaDataParcelable.class, new Predicate());
				cache.put(entityMetaDataKey, entityMetaDataParcelables);
			}
		} else {
			entityMetaDataParcelables = DatabaseManager.getInstance().readEntries(EntityMetaDataParcelable.class, new Predicate());
		}

		return entityMetaDataParcelables;
	}


	/**
	 * Ids come back in the order the metadata list holds them.
	 */
	public static ArrayList<String> availableEntities(RetainedFragment retainedFragment) {
		ArrayList<EntityMetaDataParcelable> entityMetaDataParcelables = resolveEntityMetaDatas(retainedFragment);
		ArrayList<String> entities = new ArrayList<>();

		for (EntityMetaDataParcelable emdp : entityMetaDataParcelables) {
			entities.add(emdp.id);
		}

		return entities;
	}

	public static boolean isAvailable(String entityName, RetainedFragment retainedFragment) {
		return availableEntities(retainedFragment).contains(entityName);
	}

	public static boolean isCreatable(String entityName) {
		// Requires a creatable metadata record and, in addition, either hasEditableFields
		// returning true or the entity name "Document", which passes without that check.
		return isEmdCreatable(entityName) && (AttributeMetaDataLogicController.hasEditableFields(entityName) || "Document".equals(entityName));
	}

	public static boolean isEmdCreatable(String entityName) {
		EntityMetaDataParcelable entityMetaDataParcelable = resolveEntityMetaData(null, entityName);
		return entityMetaDataParcelable != null && entityMetaDataParcelable.creatable;
	}

	public static boolean isFavoritable(String entityName) {
		EntityMetaDataParcelable entityMetaDataParcelable = resolveEntityMetaData(null, entityName);
		return entityMetaDataParcelable != null && entityMetaDataParcelable.favoritable;
	}

	public static boolean isObservable(String entityName) {
		EntityMetaDataParcelable entityMetaDataParcelable = resolveEntityMetaData(null, entityName);
		return entityMetaDataParcelable != null && entityMetaDataParcelable.observable;
	}

	/**
	 * Returns the id of the first record whose shortCut equals the argument, or null when none
	 * matches.
	 */
	public static String resolveEntityId(String shortCut, RetainedFragment retainedFragment) {
		String entity = null;
		ArrayList<EntityMetaDataParcelable> entityMetaDataParcelables = resolveEntityMetaDatas(retainedFragment);
		for (EntityMetaDataParcelable emdp : entityMetaDataParcelables) {
			if (emdp.shortCut.equals(shortCut)) {
				entity = emdp.id;
				break;
			}
		}
		return entity;
	}

	/**
	 * Picks quickMask for quick search and mask otherwise; the result is null when the metadata or
	 * the chosen field is null.
	 */
	@Nullable
	public static String resolveMask(boolean isQuickSearchMask, EntityMetaDataParcelable entityMetaData) {
		return isQuickSearchMask ? getQuickMask(entityMetaData) : getMask(entityMetaData);
	}



	private static String getMask(EntityMetaDataParcelable entityMetaData) {
		String mask = null;
		if (entityMetaData != null && entityMetaData.mask != null) {
			mask = entityMetaData.mask;
		}

		return mask;
	}



	private static String getQuickMask(EntityMetaDataParcelable entityMetaData) {
		String mask = null;
		if (entityMetaData != null && entityMetaData.quickMask != null) {
			mask = entityMetaData.quickMask;
		}
		return mask;
	}
}
