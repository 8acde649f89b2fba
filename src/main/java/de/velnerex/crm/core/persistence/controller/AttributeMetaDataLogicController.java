package de.velnerex.crm.core.persistence.controller;

import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.DependentDataQueryParcelable;
import de.velnerex.crm.module.search.parcelable.RelationConfigParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static lookups over stored attribute metadata and helpers that derive field lists and
 * editability from it.
 */
public class AttributeMetaDataLogicController {

	/**
	 * Reads the attribute meta data for the specified id, if not existing null is returned.
	 * 
	 * @param id the meta data id.
	 * @return The attribute meta data.
	 */
	public static AttributeMetaDataParcelable resolveAttributeMetaData(String id) {
		// Column names come from the contract so the query follows the table definition; null is
		// returned when no row matches.
		Predicate predicate = new Predicate(new Condition(AttributeMetaDataContract.columnInfo.getColumnName( "COLUMN_NAME_ID"), id));
		return DatabaseManager.getInstance().readSingleEntry(AttributeMetaDataParcelable.class, predicate);
	}

	/**
	 * Reads all attribute meta data for the specified entity name.
	 * 
	 * @param entityName the entity name.
	 * @return A list of attribute meta data objects.
	 */
	public static ArrayList<AttributeMetaDataParcelable> resolveAttributeMetaDataListFor(String entityName) {
		Predicate predicate = 
				new Predicate(new Condition(AttributeMetaDataContract.columnInfo.getColumnName( "COLUMN_NAME_ENTITYNAME"), entityName));
		return DatabaseManager.getInstance().readEntries(AttributeMetaDataParcelable.class, predicate);
	}
	
	public static ArrayList<AttributeMetaDataParcelable> resolveLinkedLookupAttributeMetaData(String entityName) {
		Predicate predicate = new Predicate();
		// quotes in the entity name are doubled to keep the SQL literal intact
        predicate.setPlainSql(AttributeMetaDataContract.columnInfo.getColumnName( "COLUMN_NAME_ENTITYNAME") + " = '" + 
                (entityName != null ? entityName.replace("'", "''") : null) + "' AND " + AttributeMetaDataContract.columnInfo.getColumnName( "COLUMN_NAME_TYPE") + " = '" + 
                AttributeType.LOOKUP_FIELD.name() + "' AND " + AttributeMetaDataContract.columnInfo.getColumnName( "COLUMN_NAME_LOOKUP_ENTITY") +
                " IN (SELECT " + EntityMetadataContract.columnInfo.getColumnName( "COLUMN_NAME_ID") + " FROM ENTITYMETADATA)");
		
		return DatabaseManager.getInstance().readEntries(AttributeMetaDataParcelable.class, predicate);
	}
	
	/**
	 * Reads all keytab fields of the app to build a key range definition.
	 */
	public static ArrayList<AttributeMetaDataParcelable> resolveLookupKeyRanges(){
		Predicate pred = new Predicate();
		// Matches any lookup entity whose name contains Keytab anywhere, as the pattern has
		// wildcards on both sides.
		pred.setPlainSql(AttributeMetaDataContract.columnInfo.getColumnName( "COLUMN_NAME_LOOKUP_ENTITY") + " like '%Keytab%'");
		return DatabaseManager.getInstance().readEntries(AttributeMetaDataParcelable.class, pred);
	}
	
	/**
	 * Resolves all attribute names for the specified entity name and quick entry flag.
	 * @param entityName The entity name.
	 * @param quickEntry The quick entry flag.
	 * @return A list of attribute names for the specified entity name and quick entry flag.
	 */
	public static List<String> resolveAttributeNamesFor(String entityName, boolean quickEntry){
		String maskJSON = EntityMetaDataLogicController.resolveMask(quickEntry,
				EntityMetaDataLogicController.resolveEntityMetaData(null, entityName));
		
		// A missing or empty mask gives an empty list, so callers iterate over nothing instead of
		// failing.
		return Utilities.isEmpty(maskJSON) ? new ArrayList<String>() : ObjectMapperHelper.INSTANCE.getMappedParcelable(maskJSON, AppMaskParcelable.class).getAttributeNames();
	}

	/**
	 * Creates a configuration for the specified entity name and quick entry flag.
	 * 
	 * @param groupedEntity the entity name.
	 * @param quickEntry the quick entry flag.
	 * @return A configuration for the specified entity name and quick entry flag.
	 */
	public static ResultConfigParcelable createConfigForEntity(String groupedEntity, boolean quickEntry) {
		ResultConfigParcelable config = new ResultConfigParcelable();
		config.additionalFields = resolveAttributeNamesFor(groupedEntity, quickEntry);
		return config;
	}
	
	/**
	 * Checks if the specified entity name has at least one editable field.
	 * 
	 * @param entityName the entity name.
	 * @return True, if there is at least one editable field.
	 */
	public static boolean hasEditableFields(String entityName) {
		List<AttributeMetaDataParcelable> metaDataList = resolveAttributeMetaDataListFor(entityName);
		for(AttributeMetaDataParcelable md : metaDataList) {
			// The loop stops at the first field that is not read-only; an entity without metadata
			// has no editable field.
			if(!md.isReadOnly(false)){
                return true;
            }
		}
		return false;
	}

	/**
	 * Checks if the specified field is editable.
	 * 
	 * @param _entity the entity name which defines the field.
	 * @param fieldId the field id.
	 * @return True, if the field is editable.
	 */
	public static boolean isFieldEditable(String _entity, String fieldId) {
		List<AttributeMetaDataParcelable> metaDataList = resolveAttributeMetaDataListFor(_entity);
		for(AttributeMetaDataParcelable md : metaDataList) {
			// The field counts only if it is in this entity's metadata and not read-only; fieldId
			// must not be null.
			if(fieldId.equals(md.id) && !md.isReadOnly(false)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean shouldDisplayLookupSymbol(String fieldID){
		// Throws when no metadata exists for the field id, because the result is dereferenced
		// directly.
		return resolveAttributeMetaData(fieldID).displayLookupSymbol;
	}

	public static DependentDataQueryParcelable createDependentRelationsData(ArrayList<AttributeMetaDataParcelable> amds){
		ArrayList<RelationConfigParcelable> relations = new ArrayList<RelationConfigParcelable>();
		
		// One relation per lookup field, each limited to a single top result and configured from
		// the lookup entity's full mask.
		for(AttributeMetaDataParcelable amd : amds){
			RelationConfigParcelable relation = new RelationConfigParcelable();
			relation.topCount = 1;
			relation.relationName = amd.lookupRelation;
			relation.config = createConfigForEntity(amd.lookupEntity, false);
			relations.add(relation);
		}

		DependentDataQueryParcelable dependentData = new DependentDataQueryParcelable();
		dependentData.relations = relations;
		return dependentData;
	}
}
