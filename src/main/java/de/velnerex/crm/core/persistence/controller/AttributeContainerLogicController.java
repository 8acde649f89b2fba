/*
 * Reads, writes and deletes attribute containers and their draft variants through the
 * DatabaseManager singleton, together with two side tables keyed by container pk and workspace id:
 * per-workspace display names and container-workspace relations. Multi-step writes and deletes
 * group their database calls between openTransaction and closeTransaction. A pk prefix picks the
 * draft class on read, while the draft, new-entry and quick-entry checks choose which mask's
 * attribute names get typed default values. Mask rules parsed from JSON are compared with a table
 * model's visible, read-only and required cache, and only differing entries are written back.
 */
package de.velnerex.crm.core.persistence.controller;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.cache.EntryPropertyCacheAccessor;
import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Operator;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBigDecimalParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;
import de.velnerex.crm.module.entity.parcelable.UpdateConflictMessageParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.mask.rules.AppMaskRulesParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and keeps no state, so all data lives in the database reached through
 * DatabaseManager.getInstance().
 */
public class AttributeContainerLogicController {

	/**
	 * A pk starting with this prefix is read as a DraftParcelable in resolveAttributeContainer,
	 * e.g. "Draft_42" goes to the draft class while "42" goes to the plain container class.
	 */
	public static final String DRAFT_PK = "Draft_";
	
	/**
	 * Reads all attribute containers with loaded attribute values.
	 * 
	 * @return A list of attribute containers.
	 */
	public static ArrayList<AttributeContainerParcelable> resolveAllFullAttributeContainer() {
		Predicate predicate = new Predicate();
		// Rows whose AC_VALUES column is null are left out, so only containers with stored values
		// are returned.
		predicate.setPlainSql("AC_VALUES IS NOT NULL");
		return DatabaseManager.getInstance().readEntries(AttributeContainerParcelable.class, predicate);
	}
	
	/**
	 * Reads one attribute container for the specified pk.
	 * 
	 * @param pk the attribute container id.
	 * @return The attribute container.
	 */
	public static AttributeContainerParcelable resolveAttributeContainer(String pk, String wspID) {
		Predicate pred = new Predicate(new Condition("PK", pk));
	    // The prefix test selects the entity class to read from; a null pk throws a
	    // NullPointerException here.
	    Class<? extends AttributeContainerParcelable> entityClazz = pk.startsWith(DRAFT_PK)
	            ? DraftParcelable.class : AttributeContainerParcelable.class;
		AttributeContainerParcelable ac = DatabaseManager.getInstance().readSingleEntry(entityClazz, pred);
		// The display name is looked up only when a workspace id is given and a row was found;
		// otherwise displayName keeps whatever was loaded with the row.
		if (wspID != null && ac != null) {
			ac.displayName = resolveAttributeContainerDisplayName(pk, wspID);
		}
		return ac;
	}
	
	/**
	 * Reads and resolves the display name for the specified pk and display name id.
	 * 
	 * @param acPK the attribute container id.
	 * @param wspID the display name id.
	 * @return The display name for the specified attribute container id.
	 */
	public static String resolveAttributeContainerDisplayName(String acPK, String wspID){
		Condition acPKCond = new Condition("acPK", acPK);
		Condition wspIDCond = new Condition("wspID", wspID);
		// Both conditions are joined with AND, so a display name is unique per container and
		// workspace pair.
		acPKCond.addOperator(new Operator(Operator.Op.AND, wspIDCond));
		AttributeContainerDisplayNameParcelable displayName = DatabaseManager.getInstance().readSingleEntry(AttributeContainerDisplayNameParcelable.class, 
				new Predicate(acPKCond));
		// Returns null when no display name row exists for the pair.
		return displayName != null ? displayName.displayName : null;
	}
	
	/**
	 * Reads all display name ids linked to the specified attribute container pk. 
	 * 
	 * @param acPK the attribute container pk.
	 * @return The linked display name ids.
	 */
	public static ArrayList<RelationWspAcParcelable> resolveWspIDsFor(String acPK){
		Predicate predicate = new Predicate(new Condition("acPK", acPK));
		return DatabaseManager.getInstance().readEntries(RelationWspAcParcelable.class, predicate);
	}
	
	public static void persistAttributeContainer(Activity activity, AttributeContainerParcelable ac, String wspID,
        String attributeContainerPK) {
        // The container row, relation and display name below are written inside this one
        // transaction, which is closed at the end of the method.
        SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();

        // The container is written first, and its pk is then reused as the key of the relation and
        // display name rows.
        DatabaseManager.getInstance().create(ac, false);
        
        if(wspID != null){
            RelationWspAcParcelable relation = new RelationWspAcParcelable();
            relation.acPk = ac.pk;
            relation.wspId = wspID;

            Condition acPkCond = new Condition("acPK", ac.pk);
            Condition wspSCond = new Condition("wspID", wspID);
            acPkCond.addOperator(new Operator(Operator.Op.AND, wspSCond));

            // An existing relation for the same pair is read only to carry over its order value.
            RelationWspAcParcelable existingRelation = DatabaseManager.getInstance().readSingleEntry(RelationWspAcParcelable.class, 
                new Predicate(acPkCond));

            if(existingRelation != null){
                // Keeping the stored order means re-persisting a container does not move it within
                // the workspace.
                relation.order = existingRelation.order;
            }

            DatabaseManager.getInstance().create(relation, false);
            // Only a pair that did not exist before gets its order computed by
            // WorkSpaceLogicController.updateRelationOrder.
            if(existingRelation == null){
                // a new pair of ac-wsp
                WorkSpaceLogicController.updateRelationOrder(relation);
            }

            // The display name is stored per workspace, copied from ac.displayName.
            AttributeContainerDisplayNameParcelable displayName = new AttributeContainerDisplayNameParcelable();
            displayName.acPk = ac.pk;
            displayName.wspId = wspID;
            displayName.displayName = ac.displayName;
            DatabaseManager.getInstance().create(displayName, false);
        }
        
        DatabaseManager.getInstance().closeTransaction(db);
    }
	
	/**
	 * Builds one empty typed value per attribute name in the entity's mask, using the quick entry
	 * mask when isQuickEntry(ac) is true; the metadata reads share one transaction that the
	 * finally block closes even if a lookup throws.
	 */
	public static Map<String, AbstractAttributeValueParcelable> createOfflineDefaultValues(String entityType, AttributeContainerParcelable ac) {
        Map<String, AbstractAttributeValueParcelable> values = new HashMap<String, AbstractAttributeValueParcelable>();
        SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
        try {
        
        List<String> fields = 
    		AttributeMetaDataLogicController.resolveAttributeNamesFor(entityType, AttributeContainerLogicController.isQuickEntry(ac));

        for(String fieldId : fields){
            AbstractAttributeValueParcelable value;
            AttributeMetaDataParcelable amd = AttributeMetaDataLogicController.resolveAttributeMetaData(fieldId);

            // AttributeType.valueOf throws IllegalArgumentException for a type name not in the
            // enum, and a field without metadata makes amd null here.
            switch (AttributeType.valueOf(amd._type)) {
                // A lookup value starts with a LookupVOParcelable whose key comes from
                // handleLookupPk and whose other two arguments are empty strings.
                case LOOKUP_FIELD : value = new AttributeValueLookupVOParcelable(); ((AttributeValueLookupVOParcelable)value).value = new LookupVOParcelable(handleLookupPk(amd), "", ""); break;
                case BIGDECIMAL_FIELD : value = new AttributeValueBigDecimalParcelable(); break;
                case DECIMAL_FIELD : value = new AttributeValueDoubleParcelable(); break;
                case INTEGER_TEXT_FIELD : value = new AttributeValueIntegerParcelable(); break;
                case LONG_TEXT_FIELD : value = new AttributeValueLongParcelable(); break;
                case DATE_TEXT_FIELD : value = new AttributeValueTimeStampParcelable(); break;
                // Plain dates and split date-time fields both hold a timestamp value.
                case SPLITTED_DATE_TIME_FIELD : value = new AttributeValueTimeStampParcelable(); break;
                case IMAGE_SELECTION_FIELD : value = new AttributeValueDataDimensionParcelable(); break;
                case JCHECK_BOX: case JRADIO_BUTTON: value = new AttributeValueBooleanParcelable(); break;
                // Any type not listed above falls back to a string value.
                default: value = new AttributeValueStringParcelable(); break;
            }

            // The value is writable exactly when the metadata reports it as not read-only for the
            // false argument.
            value.writable = !amd.isReadOnly(false);
            value.readable = amd.readable;
            values.put(fieldId, value);
        }
        } finally {
        
        DatabaseManager.getInstance().closeTransaction(db);
        }
        
		return values;
	}

	public static boolean isDraft(AttributeContainerParcelable ac) {
        return ac instanceof DraftParcelable;
    }

    public static boolean isValid(AttributeContainerParcelable ac) {
        // An explicitly invalid container status fails the check; a null container or null status
        // skips this test.
        if(ac != null && ac.status != null && !ac.status.isValid()){

            return false;
        }

        // check for invalid values
        if(ac != null && ac.values != null){
            for(Map.Entry<String, AbstractAttributeValueParcelable> entry : ac.values.entrySet()){
                AbstractAttributeValueParcelable value = entry.getValue();
                // A single value with an invalid status makes the whole container invalid; null
                // values and values without status are ignored.
                if(value != null && value.status != null && !value.status.isValid()){

                    return false;
                }
            }
        }

        // A null container, or one without values, counts as valid.
        return true;
    }

    /**
     * Worked cases: a draft with baseAC null and empty draftDate is new (true); the same draft
     * with draftDate set and isValid true is not (false); with draftDate set but invalid it is new
     * again (true); any non-draft gives false.
     */
    public static boolean isNewEntry(AttributeContainerParcelable ac) {
        boolean result = false;
        if (isDraft(ac)) {
            DraftParcelable draft = (DraftParcelable) ac;
            boolean isNewEntryNotSavedInBackend = draft.baseAC == null;
            boolean neverSavedInBackendButValidated = (!Utilities.isEmpty(draft.draftDate) && AttributeContainerLogicController.isValid(draft));
            result = isNewEntryNotSavedInBackend && !neverSavedInBackendButValidated;
        }

        return result;
    }

    public static boolean isQuickEntry(AttributeContainerParcelable ac) {
        // A quick entry needs a new draft and an entity name that isQuickEntryEntity accepts; the
        // null check keeps equals from being called on null.
        return isNewEntry(ac) && ac.entity != null && isQuickEntryEntity(ac.entity);
    }

    public static boolean isQuickEntryEntity(String entity) {
        // Only the two entity names ContactPerson and Customer qualify; the argument must be
        // non-null.
        return entity.equals("ContactPerson") || entity.equals("Customer");
    }

	/**
	 * Removes the draft's display names and workspace relations for every workspace, then the
	 * draft row itself, all in one transaction.
	 */
	public static void deleteDraft(String id) {
		SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
		Predicate predicate = new Predicate(new Condition("acPK", id));
        DatabaseManager.getInstance().deleteEntry(new AttributeContainerDisplayNameParcelable(), predicate, false); 

		predicate = new Predicate(new Condition("acPK", id));
		DatabaseManager.getInstance().deleteEntry(new RelationWspAcParcelable(), predicate, false); 

        predicate = new Predicate(new Condition("PK", id));
        DatabaseManager.getInstance().deleteEntry(new DraftParcelable(), predicate, false); 
		
		DatabaseManager.getInstance().closeTransaction(db);
	}
	
	/**
	 * With transactional false no transaction is opened or closed here, so the caller may run this
	 * inside its own transaction.
	 */
	public static int deleteAttributeContainer(AttributeContainerParcelable ac, String wspSmartName, boolean transactional) {
        SQLiteDatabase db = null;
        if(transactional) {
            db = DatabaseManager.getInstance().openTransaction();
        }
        // remove display name
        Condition acPKCond= new Condition("acPK", ac.pk);
        // The workspace name is matched against the wspID column, so only this workspace's display
        // name and relation are removed, while links of the same container to other workspaces
        // stay.
        Condition wspIDCond = new Condition("wspID", wspSmartName);
        acPKCond.addOperator(new Operator(Operator.Op.AND, wspIDCond));

        int result = DatabaseManager.getInstance().deleteEntry(new AttributeContainerDisplayNameParcelable(), new Predicate(acPKCond), false);

        // remove relation to wspID
        acPKCond = new Condition("acPK", ac.pk);
        wspIDCond = new Condition("wspID", wspSmartName);
        acPKCond.addOperator(new Operator(Operator.Op.AND, wspIDCond));

        // Each delete overwrites result, so the returned count is the one from the container row
        // delete at the end.
        result = DatabaseManager.getInstance().deleteEntry(new RelationWspAcParcelable(), new Predicate(acPKCond), false); 

        // remove attribute container
        acPKCond = new Condition("PK", ac.pk);
        Predicate predicate = new Predicate(acPKCond);
        
        // Unlike the fresh instances above, the given container itself is passed as the entity for
        // the final delete.
        result = DatabaseManager.getInstance().deleteEntry(ac, predicate, false); 
        if(transactional && db != null){
            DatabaseManager.getInstance().closeTransaction(db);
        }

		return result;
	}
	
	/**
	 * Returns one of two marker keys when the metadata allows an empty key, choosing by
	 * numericLookup; a null amd or a disallowed empty key gives an empty string.
	 */
	public static String handleLookupPk(AttributeMetaDataParcelable amd){
        return amd != null && amd.emptyKeyAllowed ? (amd.numericLookup ? "#EMPTY-KEY-NUM#" : 
            "#EMPTY-KEY#") : "";
    }
    
    /**
     * Scans the status messages and returns true at the first UpdateConflictMessageParcelable; a
     * missing container, status or message list gives false.
     */
    public static boolean hasUpdateConflict(AttributeContainerParcelable ac) {
        if(ac != null && ac.status != null && ac.status.messages != null){
            Iterator<StatusMessageParcelable> it = ac.status.messages.iterator();
            while(it.hasNext()){
                StatusMessageParcelable msg = it.next();
                if(msg instanceof UpdateConflictMessageParcelable){
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Validates for mask rules like cross visibilities.
     * @return Whether the model has changed.
     */
    public static boolean checkMaskRuleChanges(String maskJSON, WorkSpaceTableModelParcelable model, AttributeContainerParcelable ac) {
        // The mask is parsed from JSON on every call, and a mask without rules leaves the model
        // untouched.
        AppMaskParcelable mask = ObjectMapperHelper.INSTANCE.getMappedParcelable(maskJSON,
            AppMaskParcelable.class);
        boolean changed = false;

        if (mask.rules != null) {
            // validate maps each field name to the property values that the rules require for the
            // container's current values.
            Map<String, Map<AppMaskRulesParcelable.AppPropertyType, Boolean>> rulesResult = mask.rules.validate(ac);
            
            for (Map.Entry<String, Map<AppMaskRulesParcelable.AppPropertyType, Boolean>> field : rulesResult.entrySet()) {
                for (Map.Entry<AppMaskRulesParcelable.AppPropertyType, Boolean> required : field.getValue().entrySet()) {
                    switch (required.getKey()) {
                    case VISIBLE:
                        // The cache is written only when the required value differs, e.g. a rule
                        // asking VISIBLE false while the model holds true stores false and sets
                        // changed; the same pattern is repeated for READONLY and REQUIRED.
                        if (required.getValue().booleanValue() != PropertyType.VISIBLE.get(model, field.getKey()).booleanValue()) {
                            ((EntryPropertyCacheAccessor) PropertyType.VISIBLE).put(model, field.getKey(), required.getValue());
                            changed = true;
                        }
                        break;
                    case READONLY:
                        if (required.getValue().booleanValue() != PropertyType.READONLY.get(model, field.getKey()).booleanValue()) {
                            ((EntryPropertyCacheAccessor) PropertyType.READONLY).put(model, field.getKey(), required.getValue());
                            changed = true;
                        }
                        break;
                    case REQUIRED:
                        if (required.getValue().booleanValue() != PropertyType.REQUIRED.get(model, field.getKey()).booleanValue()) {
                            ((EntryPropertyCacheAccessor) PropertyType.REQUIRED).put(model, field.getKey(), required.getValue());
                            changed = true;
                        }
                        break;
                    }
                }

            }
        }

        // True when at least one property of any field was updated in the model.
        return changed;
    }
}
