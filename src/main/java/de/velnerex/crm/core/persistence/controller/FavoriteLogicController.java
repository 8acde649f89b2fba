/*
 * Keeps the local favorites workspace in step with remote favorite keys and answers local queries
 * against it. createFavoritesContainer builds a request from remote keys: analyzePks splits them
 * into keys already present locally and new ones, and a display configuration is attached per
 * entity. cleanUpLocalFavoritesWorkSpace drops local entries no longer listed remotely, and
 * updateFavorites persists returned rows and merges them into the workspace.
 * resolveFavoritesWorkSpace reads the workspace stored under FAVORITE_ENTITY_NAME, creating it on
 * first use; the fetch-by-entity methods read through it. Several methods wrap their database work
 * in a DatabaseManager openTransaction/closeTransaction pair.
 */
package de.velnerex.crm.core.persistence.controller;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.SaveBuilderCommand;
import de.velnerex.crm.module.entity.command.ToggleFavoritesDataCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataQueryParcelable;
import de.velnerex.crm.module.search.parcelable.EntityFavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.FavoriteContainerParcelable;
import de.velnerex.crm.module.search.parcelable.FavoritePksParcelable;
import de.velnerex.crm.module.search.parcelable.JsonDataContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FavoriteLogicController {
	public static final String FAVORITE_ENTITY_NAME = "Favorite";

	public static FavoriteContainerParcelable createFavoritesContainer(Context context, FavoritePksParcelable favoritePksParcelable, WorkSpaceParcelable workSpaceParcelable) {
		// The previous sync time is read before the stored value is replaced with now, so the
		// container carries the time of the preceding call. On the very first call both fall back
		// to the current time.
		long startDate = PersistenceLogicController.getLong(context, "lastSyncDate", System.currentTimeMillis());
		PersistenceLogicController.persistLong(context, "lastSyncDate",  System.currentTimeMillis());

		FavoriteContainerParcelable result = new FavoriteContainerParcelable();
		result.lastSyncDate = new Timestamp(startDate);
		if (favoritePksParcelable != null && favoritePksParcelable.favoritePks != null) {
			// One transaction spans the metadata lookups of every entity and is closed after the
			// loop; when there are no keys, no transaction is opened.
			SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
			for (Map.Entry<String, ArrayList<String>> entry : favoritePksParcelable.favoritePks.entrySet()) {
				EntityFavoriteContainerParcelable entityFavoriteContainer = new EntityFavoriteContainerParcelable();
				analyzePks(entityFavoriteContainer, entry.getValue(), workSpaceParcelable);

				// additionalFields comes from the entity's result config; displayNameType is set
				// to NONE and the display name fields are rebuilt below.
				ResultConfigParcelable config = AttributeMetaDataLogicController.createConfigForEntity(entry.getKey(), false);
				List<String> displayFields = config.additionalFields;
				config.displayNameType = ResultConfigParcelable.FieldConfigType.NONE;
				config.additionalDisplayNameFields = new ArrayList<>();

				// Only the first five additional fields are examined, and those typed as editor
				// pane, HTML editor or check box are skipped. With fields A to G where B is an
				// HTML editor, the display name fields become A, C, D and E.
				for (int i = 0, additionalDisplayNameFieldsLength = Math.min(5, displayFields.size()); i < additionalDisplayNameFieldsLength; i++) {
					// Wir brauchen die Metadaten um für bestimmte Typen den displayName nicht anzureichern
					AttributeMetaDataParcelable metaData = AttributeMetaDataLogicController.resolveAttributeMetaData(displayFields.get(i));
					if ((!Objects.equals(metaData._type, AttributeType.EDITOR_PANE.name())
					&& (!Objects.equals(metaData._type, AttributeType.HTML_EDITOR.name())
					&& (!Objects.equals(metaData._type, AttributeType.JCHECK_BOX.name())))))
					{config.additionalDisplayNameFields.add(displayFields.get(i));}
				}
				entityFavoriteContainer.config = config;
				String entityName = entry.getKey();
				result.favorites.put(entityName, entityFavoriteContainer);
				// Each entity also gets a dependent-data query built from its linked lookup
				// attribute metadata, keyed by entity name just like the favorites map.
				DependentDataQueryParcelable data = AttributeMetaDataLogicController.createDependentRelationsData(AttributeMetaDataLogicController.resolveLinkedLookupAttributeMetaData(entityName));
				result.requestedDependentData.put(entityName, data);
			}
			DatabaseManager.getInstance().closeTransaction(db);
		}
		return result;
	}

	/**
	 * Puts each key into updatePks when a workspace element has the same pk, and into newPks
	 * otherwise; a null workspace or element list makes every key new. Each key scans the whole
	 * element list. Both lists keep the input order and replace the container's previous lists.
	 */
	public static void analyzePks(EntityFavoriteContainerParcelable entityFavoriteContainer, ArrayList<String> value, WorkSpaceParcelable workSpaceParcelable) {
		ArrayList<String> newPks = new ArrayList<>();
		ArrayList<String> updatePks = new ArrayList<>();

		for (String pk : value) {
			boolean localExist = false;
			if (workSpaceParcelable != null && workSpaceParcelable.elements != null) {
				for (AttributeContainerParcelable attributeContainer : workSpaceParcelable.elements) {
					if (attributeContainer.pk.equals(pk)) {
						localExist = true;
						break;
					}
				}
			}
			if (localExist) {
				updatePks.add(pk);
			} else {
				newPks.add(pk);
			}
		}
		entityFavoriteContainer.newPks = newPks;
		entityFavoriteContainer.updatePks = updatePks;
	}


	public static WorkSpaceParcelable cleanUpLocalFavoritesWorkSpace(Context context, FavoritePksParcelable remoteFavoritePks) {
		SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();

		WorkSpaceParcelable localFavoritesWorkSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", FAVORITE_ENTITY_NAME)));

		// When the remote keys or the local workspace are missing, nothing is removed, and the
		// workspace as read, possibly null, is returned.
		if (remoteFavoritePks != null && remoteFavoritePks.favoritePks != null && localFavoritesWorkSpace != null && localFavoritesWorkSpace.elements != null) {
			// Iterating from the end keeps the indices of unvisited elements valid while entries
			// are removed.
			for (int i = localFavoritesWorkSpace.elements.size() - 1; i >= 0; i--) {
				AttributeContainerParcelable local = localFavoritesWorkSpace.elements.get(i);

				ArrayList<String> remotePks = remoteFavoritePks.favoritePks.get(local.entity);

				// A local entry survives only when the remote map lists its pk under its entity.
				// An entity absent from the map, or mapped to an empty list, loses all its local
				// entries.
				if (remotePks == null || remotePks.size() == 0 || !remotePks.contains(local.pk)) {
					localFavoritesWorkSpace.elements.remove(local);
					ImageCacheController.removeImagesOfAttributeContainer(context, local);
					// Removal covers the in-memory list, cached images and the stored container
					// rows. When no row is deleted, the container's favorite flag is cleared
					// through WorkSpaceLogicController instead.
					int rowsDeleted = AttributeContainerLogicController.deleteAttributeContainer(local, localFavoritesWorkSpace.metaData.id, false);
					if (rowsDeleted == 0) {
						WorkSpaceLogicController.updateAcFavoriteState(local.pk, false);
					}


				}
			}
		}
		DatabaseManager.getInstance().closeTransaction(db);
		return localFavoritesWorkSpace;
	}

	public static WorkSpaceParcelable updateFavorites(Activity activity, FavoriteContainerParcelable favoriteContainerParcelable) {
		WorkSpaceParcelable workSpaceParcelable = resolveFavoritesWorkSpace();

		// Each received row is persisted into the favorites workspace and replaces the element
		// with the same pk in the in-memory element list, or is appended to it.
		for (Map.Entry<String, EntityFavoriteContainerParcelable> entry : favoriteContainerParcelable.favorites.entrySet()) {
			JsonDataContainerParcelable jsonDataContainerParcelable = entry.getValue().data;
			if (jsonDataContainerParcelable != null && jsonDataContainerParcelable.rows != null) {
				for (AttributeContainerParcelable attributeContainer : jsonDataContainerParcelable.rows) {
					// Each row is stored under the workspace id, and the entity's dependent data
					// is persisted as an offline workspace alongside every row.
					AttributeContainerLogicController.persistAttributeContainer(activity, attributeContainer, workSpaceParcelable.metaData.id, null);
					WorkSpaceLogicController.persistOfflineWorkSpace(entry.getValue().dependentData);
					int existingIndex = -1;
					// Linear search by pk; replacing in place keeps the element's position in the
					// list.
					for (int i = 0; i < workSpaceParcelable.elements.size(); i++) {
						if (workSpaceParcelable.elements.get(i).pk.equals(attributeContainer.pk)) {
							existingIndex = i;
							break;
						}
					}
					if (existingIndex >= 0) {
						workSpaceParcelable.elements.set(existingIndex, attributeContainer);
					} else {
						workSpaceParcelable.elements.add(attributeContainer);
					}
				}
			}
		}
		return workSpaceParcelable;
	}

	public static WorkSpaceParcelable resolveFavoritesWorkSpace() {
		SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();

		WorkSpaceParcelable workSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", FAVORITE_ENTITY_NAME)));
		// On first use, an empty workspace that forbids inserts and removals is created and stored
		// in the same transaction as the read, so later calls find it in the database.
		if (workSpace == null) {
			workSpace = new WorkSpaceParcelable();
			workSpace.elements = new ArrayList<>();

			workSpace.metaData = new WorkSpaceMetaDataParcelable();
			workSpace.metaData.insertAllowed = false;
			workSpace.metaData.removeAllowed = false;
			workSpace.metaData.entity = FAVORITE_ENTITY_NAME;
			workSpace.metaData.id = FAVORITE_ENTITY_NAME;
			DatabaseManager.getInstance().create(workSpace, false);
		}

		DatabaseManager.getInstance().closeTransaction(db);
		// The workspace is detached from DefaultObservable's observers before callers receive it.
		DefaultObservable.getInstance().deleteObserver(workSpace);
		return workSpace;
	}

	/**
	 * Filters the favorites workspace by exact entity name into a new list holding the workspace's
	 * own elements.
	 */
	public static ArrayList<AttributeContainerParcelable> fetchFavoritesForEntity(String entity) {
		WorkSpaceParcelable favoritesWorkSpace = resolveFavoritesWorkSpace();
		ArrayList<AttributeContainerParcelable> ret = new ArrayList<>();
		for (AttributeContainerParcelable ac : favoritesWorkSpace.elements) {
			if (ac.entity.equals(entity)) {
				ret.add(ac);
			}
		}
		return ret;
	}

	public static List<AttributeContainerParcelable> fetchFavoritesForLuceneDescription(String entity, String searchString, String displayNameFields) {
		// An empty search returns an empty list without querying.
		if (Utilities.isEmpty(searchString)) {
			return new ArrayList<>();
		}

		String[] fields = displayNameFields.split(",");

		Predicate predicate = new Predicate();

		StringBuilder query = new StringBuilder();
		// Single quotes are doubled so entity and words stay inside the SQL string literals;
		// String.valueOf turns a null entity into the text "null".
		query.append("ENTITYNAME = '" + String.valueOf(entity).replace("'", "''"));
		query.append("' AND (LUCENEDESCRIPTION");
		// The whole search string is matched against LUCENEDESCRIPTION and each space-separated
		// word against AC_VALUES, all joined with OR. For example, "foo bar" gives
		// LUCENEDESCRIPTION like '%foo bar%' OR AC_VALUES like '%foo%' OR AC_VALUES like '%bar%'.
		query.append(" like '%" + searchString.replace("'", "''") + "%'");
		String[] words = searchString.split(" ");
		for (String word : words) {
			query.append(" OR AC_VALUES");
			query.append(" like '%" + word.replace("'", "''") + "%'");
		}

		query.append(")");

		predicate.setPlainSql(query.toString());
		predicate.usedInOfflineWsp = true;

		List<AttributeContainerParcelable> unfiltered = DatabaseManager.getInstance().readEntries(AttributeContainerParcelable.class, predicate);
		// A set keeps a container from being added once per matching field and word; the returned
		// order follows the set, not the query.
		Set<AttributeContainerParcelable> filtered = new HashSet<>();
		// Database hits are narrowed in memory: a container is kept when any comma-separated
		// display field holds a value whose text contains any search word, ignoring case. Field
		// names are used exactly as split, without trimming.
		for (AttributeContainerParcelable ac : unfiltered) {
			for (String field : fields) {
				AbstractAttributeValueParcelable acValue = ac.values.get(field);
				if (acValue != null) {
					for (String word : words) {
						if (acValue.value.toString().toLowerCase().contains(word.toLowerCase())) {
							filtered.add(ac);
						}
					}
				}
			}
		}

		return new ArrayList<>(filtered);
	}

	/**
	 * Returns null for an empty pk; otherwise returns the single stored container whose PK column
	 * equals it, with quotes doubled.
	 */
	public static AttributeContainerParcelable fetchFavoriteByPk(String pk) {

		if (Utilities.isEmpty(pk)) {
			return null;
		}

		Predicate predicate = new Predicate();

		StringBuilder query = new StringBuilder();
		query.append("PK = '" + pk.replace("'", "''") + "'");

		predicate.setPlainSql(query.toString());
		predicate.usedInOfflineWsp = true;

		return DatabaseManager.getInstance().readSingleEntry(AttributeContainerParcelable.class, predicate);
	}

	public static ArrayList<String> fetchFavoritePksForEntity(String entity) {
		ArrayList<String> ret = new ArrayList<>();
		for (AttributeContainerParcelable a : fetchFavoritesForEntity(entity)) {
			ret.add(a.pk);
		}
		return ret;
	}

	public static void toggleFavorites(AbstractLevelFragment abstractLevelFragment, RetainedFragment retainedFragment, List<AttributeContainerParcelable> selectedAttributeContainerList, WorkSpaceParcelable remoteWorkSpace, boolean favoriting) {
		// Collects only containers whose favorite flag differs from the requested state, grouped
		// by entity. When favoriting, items already marked are left out; when unfavoriting,
		// unmarked items are left out. An entity with no such item gets no entry and no command.
		Map<String, List<String>> separatedPks = new HashMap<>();
		for (AttributeContainerParcelable ac : selectedAttributeContainerList) {
			if (separatedPks.containsKey(ac.entity)) {
				if (favoriting) {
					if (!ac.favorite) {
						separatedPks.get(ac.entity).add(ac.pk);
					}
				} else {
					if (ac.favorite) {
						separatedPks.get(ac.entity).add(ac.pk);
					}
				}
			} else {
				if (favoriting) {
					if (!ac.favorite) {
						List<String> pks = new ArrayList<>();
						pks.add(ac.pk);
						separatedPks.put(ac.entity, pks);
					}
				} else {
					if (ac.favorite) {
						List<String> pks = new ArrayList<>();
						pks.add(ac.pk);
						separatedPks.put(ac.entity, pks);
					}
				}

			}
		}

		ArrayList<AbstractCommand> commands = new ArrayList<>();
		// When the toggle comes from a detail view showing a current entry, a SaveBuilderCommand
		// goes first, so it precedes every ToggleFavoritesDataCommand in the chain.
		if (remoteWorkSpace != null
		&& remoteWorkSpace.mCurrentEntry != null
		&& abstractLevelFragment instanceof DetailViewLevelFragment
		) {
			commands.add(new SaveBuilderCommand((DetailViewLevelFragment) abstractLevelFragment, remoteWorkSpace, true, true, "FAVORITE_ACTION"));
		}

		for (Map.Entry<String, List<String>> entry : separatedPks.entrySet()) {
			// One ToggleFavoritesDataCommand per entity carries all keys collected for that
			// entity.
			commands.add(new ToggleFavoritesDataCommand(entry.getKey(), entry.getValue(), remoteWorkSpace));
		}
		CommandLogicController.getINSTANCE().createCommandChain(retainedFragment, commands);
	}

}
