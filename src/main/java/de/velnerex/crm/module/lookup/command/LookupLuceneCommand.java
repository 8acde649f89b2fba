/*
 * Builds the suggestion list for a lookup field as the user types. Online, the constructor
 * prepares a POST to the suggestions endpoint, with the field, query and flags as query parameters
 * and the current workspace entry as payload. Offline, executeOfflineRequest builds the same
 * result shape from local keytab sets or favorites. Either way the result lands in
 * mResultParcelable, and handleResultInUI wraps it in a LookupEvent for the field and hands it to
 * the shared DefaultObservable.
 */
package de.velnerex.crm.module.lookup.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the lucene lookup command
 */
public class LookupLuceneCommand extends AbstractRestCommand<LookupResultContainerParcelable, LookupResultContainerParcelable> {
	/**
	 * Internal reference to the lucene query
	 */
	private String mQuery;
	/**
	 * Internal reference to the field-focus-lost flag
	 */
	private final boolean mFieldFocusLost;
	/**
	 * Internal reference to the field name
	 */
	private final String mFieldName;

	/**
	 * Constructor for the lucene lookup command
	 *
	 * @param entry Workspace parcelable
	 * @param fieldName The name of the field which to lookup on
	 * @param query Lucene query
	 * @param fieldFocusLost Field-focus-lost flag
	 * @param useValues Picklist behavior flag
	 * @param retainedFragmentTag The tag of the retained fragment
	 */
	public LookupLuceneCommand(WorkSpaceParcelable entry, String fieldName, String query, boolean fieldFocusLost, boolean useValues, String retainedFragmentTag) {
		super("lookup/v1/suggestions", RestHttpRequestMethod.POST, LookupResultContainerParcelable.class, retainedFragmentTag);
		mQuery = query;
		mQueryParams.put("field", fieldName);
		// A null query is sent as an empty string, while mQuery keeps the raw value that the
		// offline path tests with Utilities.isEmpty.
		mQueryParams.put("query", query != null ? query : "");
		mQueryParams.put("includeValues", Boolean.toString(true));
		mQueryParams.put("picklistBehavior", Boolean.toString(useValues));
		mQueryParams.put("fieldFocusLost", Boolean.toString(fieldFocusLost));
		// When entry is null, null is passed for the current entry too; the returned parameter is
		// dereferenced on the next line without a null check.
		WorkSpaceWriteParameterParcelable parameter = WorkSpaceLogicController.createWriteParameter(entry, entry != null ? entry.mCurrentEntry : null);
		// Status messages are cleared on the entry before it becomes the request payload.
		if(parameter.entry != null)
			WorkSpaceLogicController.clearStatusMessages(parameter.entry);
		mPayload = parameter;
		mFieldFocusLost = fieldFocusLost;
		mFieldName = fieldName;
	}

	@Override protected boolean handleResultInUI() {
		// No event is raised when there is no result or it has no items list, so listeners get
		// nothing rather than an empty list.
		if(mResultParcelable != null && mResultParcelable.items != null) {
			DefaultObservable obs = DefaultObservable.getInstance();
			LookupEvent event = new LookupEvent(mFieldName, mResultParcelable, LookupEvent.Kind.LOOKUP_RESULT, mFieldFocusLost, mFragmentTag);
			obs.handleLookup(event);
		}
		return super.handleResultInUI();
	}

	@Override public boolean executeOfflineRequest() {
		// The transaction covers only the metadata and favorites reads. The finally block closes
		// it even when a resolver throws, and all filtering below runs after it is closed.
		SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();

		ArrayList<KeytabSetParcelable> keytabSets = new ArrayList<>();
		List<AttributeContainerParcelable> containers = new ArrayList<>();
		try {
			AttributeMetaDataParcelable attributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(mFieldName);
			EntityMetaDataParcelable entityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, attributeMetaData.lookupEntity);

			// A field with a key range offers keytab sets. Otherwise it offers favorites of the
			// lookup entity, matched against the query on the entity's lucene fields, so only one
			// of the two lists is filled.
			if(!Utilities.isEmpty(attributeMetaData.keyRange)) {
				keytabSets = MetaDataLogicController.resolveArrayList(attributeMetaData.keyRange, KeytabSetParcelable.class);
			}
			else {
				containers = FavoriteLogicController.fetchFavoritesForLuceneDescription(attributeMetaData.lookupEntity, mQuery, entityMetaData.luceneFields);
			}
		}
		finally {
			DatabaseManager.getInstance().closeTransaction(db);
		}

		if(!Utilities.isEmpty(mQuery)) {
			// Walks backwards so that removing index i does not shift entries not yet visited.
			for(int i = keytabSets.size() - 1; i >= 0; --i) {
				KeytabSetParcelable keytabSet = keytabSets.get(i);
				// Splits on runs of non-word characters, e.g. "Main Office-North" gives Main,
				// Office and North.
				String[] description = keytabSet.description.split("\\W+");
				// The key test is case-sensitive and the word test is not. With query "of", key
				// "OF1" and description "Main Office", the key fails but "office" starts with
				// "of", so the set is kept.
				if(keytabSet.key.startsWith(mQuery) || isContainedIn(description, mQuery))
					continue;

				keytabSets.remove(i);
			}
		}

		LookupResultContainerParcelable result = new LookupResultContainerParcelable();
		ArrayList<LookupSelectItemParcelable> items = new ArrayList<>();
		for(KeytabSetParcelable keytabSet: keytabSets)
			items.add(new LookupSelectItemParcelable(keytabSet));

		for(AttributeContainerParcelable container: containers) {
			container.displayName = AttributeContainerLogicController.resolveAttributeContainerDisplayName(container.pk, "Favorite");
			items.add(new LookupSelectItemParcelable(container));
		}

		// This also holds on the favorites path, where keytabSets stays empty. The appended
		// writable item carries the raw query in the key position, with empty pk and description,
		// so typed text can still be taken as a value.
		if(keytabSets.size() == 0) {
			AttributeValueLookupVOParcelable lookupValue = new AttributeValueLookupVOParcelable();
			lookupValue.value = new LookupVOParcelable("", mQuery, "");
			lookupValue.writable = true;

			LookupSelectItemParcelable lstParcelable = new LookupSelectItemParcelable();
			lstParcelable.lookupValue = lookupValue;
			items.add(lstParcelable);
		}

		result.items = items;
		mResultParcelable = result;

		return(super.executeOfflineRequest());
	}

	/**
	 * Checks if a string array contains the lookup query handed over in the
	 * parameters
	 *
	 * @param words String array
	 * @param query User entered query for the lucene lookup
	 *
	 * @return Returns true if the query is part of the string array
	 */
	private boolean isContainedIn(String[] words, String query) {
		for(String word: words) {
			// Each word is matched by prefix after lowercasing both sides, so "North" matches the
			// query "NO".
			if(word.toLowerCase().startsWith(query.toLowerCase()))
				return(true);
		}

		return(false);
	}
}
