/*
 * Supplies the initial choice list for a lookup field before anything is typed. The constructor
 * prepares a POST to the preselection endpoint, with the field name as a query parameter and the
 * current workspace entry as payload. executeOfflineRequest instead builds the result locally from
 * the field's keytab sets or the lookup entity's favorites. handleResultInUI then passes the
 * result to the shared DefaultObservable as a LookupEvent.
 */
package de.velnerex.crm.module.lookup.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

/**
 * Implementation of the preselection lookup command
 */
public class LookupPreselectionCommand extends AbstractRestCommand<LookupResultContainerParcelable, LookupResultContainerParcelable> {
	/**
	 * Internal reference to the field name
	 */
	private final String mFieldName;

	/**
	 * Constructor for the preselection lookup command
	 *
	 * @param entry Workspace parcelable
	 * @param fieldName The name of the field which to lookup on
	 * @param retainedFragmentTag The tag of the retained fragment
	 */
	public LookupPreselectionCommand(WorkSpaceParcelable entry, String fieldName, String retainedFragmentTag) {
		super("lookup/v1/preselection", RestHttpRequestMethod.POST, LookupResultContainerParcelable.class, retainedFragmentTag);
		// No query parameter is sent, unlike the suggestion lookup, since nothing has been typed.
		mQueryParams.put("field", fieldName);
		mQueryParams.put("includeValues", Boolean.toString(true));
		mFieldName = fieldName;
		// A null entry yields a write parameter built with a null current entry. Its entry, when
		// present, is cleared of status messages before it is used as payload.
		WorkSpaceWriteParameterParcelable parameter = WorkSpaceLogicController.createWriteParameter(entry, entry != null ? entry.mCurrentEntry : null);
		if(parameter.entry != null)
			WorkSpaceLogicController.clearStatusMessages(parameter.entry);
		mPayload = parameter;
	}

	@Override protected boolean handleResultInUI() {
		if(mResultParcelable != null && mResultParcelable.items != null) {
			DefaultObservable obs = DefaultObservable.getInstance();
			// The focus-lost flag is always false here, because a preselection does not come from
			// leaving the field.
			LookupEvent event = new LookupEvent(mFieldName, mResultParcelable, LookupEvent.Kind.LOOKUP_RESULT, false, mFragmentTag);
			obs.handleLookup(event);
		}

		return super.handleResultInUI();
	}

	@Override public boolean executeOfflineRequest() {
		// The transaction is closed in the finally block even if metadata resolution or the
		// favorites fetch throws.
		SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();

		ArrayList<KeytabSetParcelable> keytabSets = new ArrayList<>();
		ArrayList<AttributeContainerParcelable> containers = new ArrayList<>();
		try {
			AttributeMetaDataParcelable attributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(mFieldName);

			// A key range takes precedence over favorites. On the favorites path, every favorite
			// of the lookup entity is fetched with no query filter.
			if(!Utilities.isEmpty(attributeMetaData.keyRange)) {
				keytabSets = MetaDataLogicController.resolveArrayList(attributeMetaData.keyRange, KeytabSetParcelable.class);
			}
			else {
				containers = FavoriteLogicController.fetchFavoritesForEntity(attributeMetaData.lookupEntity);
			}
		}
		finally {
			DatabaseManager.getInstance().closeTransaction(db);
		}

		// Unlike the suggestion lookup, no keytab filtering and no free-text item are added. An
		// empty source therefore yields an empty but non-null items list, which still raises an
		// event.
		LookupResultContainerParcelable result = new LookupResultContainerParcelable();
		ArrayList<LookupSelectItemParcelable> items = new ArrayList<>();
		for(KeytabSetParcelable keytabSet: keytabSets)
			items.add(new LookupSelectItemParcelable(keytabSet));

		// Each favorite's display name is resolved from its pk before the item is built, because
		// the item constructor copies displayName into the lookup value.
		for(AttributeContainerParcelable container: containers) {
			container.displayName = AttributeContainerLogicController.resolveAttributeContainerDisplayName(container.pk, "Favorite");
			items.add(new LookupSelectItemParcelable(container));
		}

		result.items = items;
		mResultParcelable = result;

		return(super.executeOfflineRequest());
	}
}
