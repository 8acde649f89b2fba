/*
 * Keeps workspace records in the local database and builds the value objects that the workspace
 * screens pass around. Static helpers rewrite workspace ids and flags through Condition/Predicate
 * updates on DatabaseManager. They create and reuse offline workspaces whose ids start with
 * OFFLINE_WS_PREFIX, and they build write parameters and drafts from the entry being edited.
 * Offline ids made here are later recognised by isLocal and isStaticWorkSpaceId, so
 * createWriteParameter can decide whether a draft's base workspace can be read back. The view
 * helpers walk an entry's attribute names and find field views by tag, using "<name>" and
 * "<name>_location", to read edits back into the entry.
 */
package de.velnerex.crm.core.persistence.controller;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Operator;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.circumSearch.LocationUtilities;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldMarkLocationView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.resolver.CreateNewEntryInWorkSpaceResolver;
import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataEntryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.search.parcelable.WorkspaceDependencyParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkSpaceLogicController {

    /**
     * Every offline id built in this class starts with this prefix, and isLocal depends on that to
     * tell local workspaces from the rest.
     */
    private static String OFFLINE_WS_PREFIX = "OfflineWS";

    /**
     * Only the two fixed ids for the drafts and favorites workspaces count as static, and they are
     * compared exactly. createWriteParameter uses this so it never tries to resolve those ids as
     * real workspaces.
     */
    public static boolean isStaticWorkSpaceId(String id) {
        return "Drafts_WorkSpace".equals(id) || "Favorite".equals(id);
    }

    public static void updateWspId(String wspIDOld, String newWspID) {
        updateWspId(WorkSpaceParcelable.class, "ID", newWspID, wspIDOld);
    }

    public static void updateRelationWspId(String wspIDOld, String newWspID) {
        updateWspId(RelationWspAcParcelable.class, "wspID", newWspID, wspIDOld);
    }

    public static void updateDisplayNameWspId(String wspIDOld, String newWspID) {
        updateWspId(AttributeContainerDisplayNameParcelable.class, "wspID", newWspID, wspIDOld);
    }

    public static void updateDraftWspId(String wspIDOld, String newWspID) {
        updateWspId(DraftParcelable.class, "WSP_ID", newWspID, wspIDOld);
    }

    /**
     * Builds a single update for any table that holds a workspace id. The first Condition supplies
     * the new column value, and the WHERE operator limits the update to rows that still hold the
     * old id. For example, "ID"/"W2"/"W1" changes each row whose ID is "W1" so that it holds "W2".
     */
    private static void updateWspId(Class value, String columnName, String newWspID, String wspIDOld) {
        Condition condition;
        Operator where;
        condition = new Condition(columnName, newWspID);
        where = new Operator(Operator.Op.WHERE, new Condition(columnName, wspIDOld));
        condition.addOperator(where);
        DatabaseManager.getInstance().update(value, new Predicate(condition), true);
    }

    /**
     * Matches on both the parent pk and the relation together. This is the pair that
     * persistOfflineWorkSpace sets on each workspace it stores.
     */
    public static WorkSpaceParcelable resolveLinkedLookupWorkSpaces(String lookupparentPk, String lookupRelation) {
        Condition where = new Condition("LOOKUP_PARENT_PK", lookupparentPk);
        where.addOperator(new Operator(Operator.Op.AND, new Condition("LOOKUP_RELATION", lookupRelation)));
        return DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(where));
    }

    public static void updateDraftLockState(String selectedRecord, boolean lock) {
        // The boolean is stored as the string "1" or "0", and only the draft row whose PK matches
        // is changed.
        Condition condition = new Condition("LOCKED", lock ? "1" : "0");
        Operator where = new Operator(Operator.Op.WHERE, new Condition("PK", selectedRecord));
        condition.addOperator(where);
        DatabaseManager.getInstance().update(DraftParcelable.class, new Predicate(condition), true);
    }

    public static void updateAcFavoriteState(String selectedRecord, boolean favorite) {
        // Uses the same "1"/"0" encoding as the draft lock. Here, though, the update targets
        // attribute container rows, and its last flag is false where the draft update passes true.
        Condition condition = new Condition("FAVORITE", favorite ? "1" : "0");
        Operator where = new Operator(Operator.Op.WHERE, new Condition("PK", selectedRecord));
        condition.addOperator(where);
        DatabaseManager.getInstance().update(AttributeContainerParcelable.class, new Predicate(condition), false);
    }

    public static WorkSpaceParcelable resolveWorkSpace(String cachedWorkspaceId) {
        WorkSpaceParcelable result;
        // Returns whatever readSingleEntry gives for that ID. Callers such as
        // createOfflineDependentWorkSpace treat a null result as "not stored yet".
        result = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", cachedWorkspaceId)));
        return result;
    }

    public static int deleteWorkSpace(WorkSpaceParcelable deletible) {
        Condition condition;
        Predicate predicate;
        condition = new Condition("ID", deletible.metaData.id);
        predicate = new Predicate(condition);
        // Turns the deleted-row count into 0 or 1, so a delete that matched several rows still
        // reports 1.
        if (DatabaseManager.getInstance().deleteEntry(deletible, predicate, true) == 0) return 0;
        return 1;
    }

    // Moves the relation behind all others in the workspace order
    public static void updateRelationOrder(RelationWspAcParcelable obj) {
        // Quotes inside acPk and wspId are doubled so that the values fit inside the single-quoted
        // SQL literals. The new orderCol is one more than the largest value in the whole rWSPAC
        // table, not just within this workspace.
        String statement = "UPDATE rWSPAC SET orderCol = (SELECT max(orderCol) FROM rWSPAC) + 1 WHERE acPK = '" + String.valueOf(obj.acPk).replace("'", "''") + "' AND wspID = '" + String.valueOf(obj.wspId).replace("'", "''") + "'";
        Predicate predicate = new Predicate();
        predicate.setPlainSql(statement);
        DatabaseManager.getInstance().update(RelationWspAcParcelable.class, predicate, false);
    }

    public static String getOfflineWorkSpaceIdFor(String entity) {
        // Adds the current time in milliseconds so the id is unique per call. Entity "Account" at
        // 12345 ms gives "OfflineWSAccount12345", and isLocal returns true for it. Two calls in
        // the same millisecond yield the same id.
        return OFFLINE_WS_PREFIX + entity + System.currentTimeMillis();
    }

    public static boolean isLocal(String workspaceId) {
        return workspaceId != null && workspaceId.startsWith(OFFLINE_WS_PREFIX);
    }

    public static ArrayList<String> resolvePks(WorkSpaceParcelable high) {
        // Returns null rather than an empty list when there are no elements, so callers must check
        // for null.
        if (high.elements == null || high.elements.size() == 0) return null;
        ArrayList<String> values = new ArrayList<>();
        for (AttributeContainerParcelable e : high.elements) {
            values.add(e.pk);
        }
        return values;
    }

    public static WorkSpaceParcelable updateWspMetadata(WorkSpaceParcelable workSpace, WorkSpaceParcelable response) {
        // Changes the passed workspace in place and returns it. After this, it shares the metaData
        // and config objects of the response rather than holding copies.
        workSpace.metaData = response.metaData;
        workSpace.config = response.config;
        return workSpace;
    }

    /**
     * Copies seven fields into a new metadata object so callers can clear id or change entity
     * without touching the source. The parent reference is shared with the source, not copied.
     */
    private static WorkSpaceMetaDataParcelable copyWorkSpaceMetaData(WorkSpaceMetaDataParcelable workSpace) {
        WorkSpaceMetaDataParcelable workSpaceParcelable = new WorkSpaceMetaDataParcelable();
        workSpaceParcelable.id = workSpace.id;
        workSpaceParcelable.entity = workSpace.entity;
        workSpaceParcelable.insertAllowed = workSpace.insertAllowed;
        workSpaceParcelable.removeAllowed = workSpace.removeAllowed;
        workSpaceParcelable.linkable = workSpace.linkable;
        workSpaceParcelable.roleWorkSpace = workSpace.roleWorkSpace;
        workSpaceParcelable.parent = workSpace.parent;
        return workSpaceParcelable;
    }

    public static WorkSpaceWriteParameterParcelable createWriteParameter(WorkSpaceParcelable workSpace, AttributeContainerParcelable currentEntry) {
        // With no workspace, the result has empty config and metadata and no entry.
        if (workSpace == null)
            return new WorkSpaceWriteParameterParcelable(new ResultConfigParcelable(), new WorkSpaceMetaDataParcelable(), null);
        WorkSpaceMetaDataParcelable configuration;
        ResultConfigParcelable config = workSpace.config;
        AttributeContainerParcelable ac = null;
        if (currentEntry != null) {
            // The entry is copied first, so the pk and updateDate changes below do not alter the
            // caller's entry.
            ac = new AttributeContainerParcelable(currentEntry);
            if (AttributeContainerLogicController.isDraft(currentEntry)) {
                DraftParcelable draft = (DraftParcelable) currentEntry;
                // A draft is written against its base record, so the copy takes the draft's baseAC
                // as its pk and uses a config built for the draft's entity.
                ac.pk = draft.baseAC;
                ac.updateDate = draft.updateDate;
                config = AttributeMetaDataLogicController.createConfigForEntity(draft.entity, AttributeContainerLogicController.isQuickEntry(draft));
                // The draft's own workspace metadata is only read back when its base id is a real
                // stored workspace. If the base id is missing, static or local, the current
                // workspace's metadata is copied instead. The id is then cleared and the entity is
                // set to the entry's entity.
                if (draft.baseWspId != null && !isStaticWorkSpaceId(draft.baseWspId) && !isLocal(draft.baseWspId)) {
                    configuration = copyWorkSpaceMetaData(resolveWorkSpace(draft.baseWspId).metaData);
                } else {
                    configuration = copyWorkSpaceMetaData(workSpace.metaData);
                    configuration.id = null;
                    configuration.entity = currentEntry.entity;
                }
            } else {
                configuration = workSpace.metaData;
            }
        } else if (isLocal(workSpace.metaData.id)) {
            configuration = copyWorkSpaceMetaData(workSpace.metaData);
            configuration.id = null;
        } else {
            configuration = workSpace.metaData;
        }
        // This appends to whichever config was chosen above. On the non-draft paths that is the
        // workspace's own config object.
        if (AttributeContainerLogicController.isQuickEntryEntity(workSpace.metaData.entity)) {
            config.additionalFields.add("PersonPk." + workSpace.metaData.entity);
        }
        return new WorkSpaceWriteParameterParcelable(config, configuration, ac);
    }

    public static void persistOfflineWorkSpace(DependentDataResultContainerParcelable response) {
        if (response == null) return;
        WorkSpaceParcelable ws;
        // All creates below run inside one transaction, which is closed only after both loops
        // finish.
        SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();
        String parentId, relation;
        for (Map.Entry<String, DependentDataEntryContainerParcelable> relationEntry : response.entries.entrySet()) {
            parentId = relationEntry.getKey();
            for (Map.Entry<String, RelationResultContainerParcelable> entry : relationEntry.getValue().relations.entrySet()) {
                WorkSpaceResultContainerParcelable result = entry.getValue().result;
                // Relations with no result or no rows are skipped, so no empty offline workspace
                // is stored for them.
                if (result == null || result.data.rows == null || result.data.rows.size() == 0)
                    continue;
                relation = entry.getKey();
                // For parent "P1" and relation "contacts" the id becomes "OfflineWS#P1#contacts".
                // It carries the prefix, so isLocal accepts it, and it is overwritten on the
                // result's metadata before the workspace is built from it.
                result.metaData.id = OFFLINE_WS_PREFIX + "#" + parentId + "#" + relation;
                ws = new WorkSpaceParcelable(result);
                ws.lookupParentPk = parentId;
                ws.lookupRelation = relation;
                // Each workspace is removed from DefaultObservable before it is created in the
                // database.
                DefaultObservable.getInstance().deleteObserver(ws);
                DatabaseManager.getInstance().create(ws, false);
            }
        }
        DatabaseManager.getInstance().closeTransaction(database);
    }


    public static WorkSpaceParcelable createOfflineWorkSpace(String entity) {
        String dependendEntity = getOfflineWorkSpaceIdFor(entity);
        WorkSpaceParcelable workSpaceParcelable = new WorkSpaceParcelable();
        // The workspace is persisted straight away, with a time-based offline id and insert
        // permission taken from the entity's metadata.
        workSpaceParcelable.config = AttributeMetaDataLogicController.createConfigForEntity(entity, false);
        workSpaceParcelable.metaData = new WorkSpaceMetaDataParcelable(entity);
        workSpaceParcelable.metaData.id = dependendEntity;
        workSpaceParcelable.metaData.insertAllowed = EntityMetaDataLogicController.isCreatable(entity);
        DatabaseManager.getInstance().create(workSpaceParcelable, true);
        return workSpaceParcelable;
    }


    /**
     * Needs workSpace.mCurrentEntry to be set, because the parent entity and pk come from it.
     */
    public static WorkSpaceParcelable createOfflineDependentWorkSpace(WorkSpaceParcelable workSpace, RelationMetaDataParcelable relation) {
        String parentEntity, parentPk, dependendEntity;
        parentEntity = workSpace.mCurrentEntry.entity;
        parentPk = workSpace.mCurrentEntry.pk;
        dependendEntity = relation.getEntityName();
        // The id is fixed by dependent entity, relation, parent entity and parent pk. For example,
        // "OfflineWS#Contact#contacts#Account#A1". Calling again for the same parent entry finds
        // the same stored workspace.
        String dependendWspId = OFFLINE_WS_PREFIX + "#" + dependendEntity + "#" + relation.name + "#" + parentEntity + "#" + parentPk;
        WorkSpaceParcelable workSpaceParcelable = resolveWorkSpace(dependendWspId);
        // An existing workspace is reused so that its stored elements are kept. Only a new one
        // gets an empty element list.
        if (workSpaceParcelable == null) {
            workSpaceParcelable = new WorkSpaceParcelable();
            workSpaceParcelable.elements = new ArrayList<>();
        }
        DefaultObservable.getInstance().deleteObserver(workSpaceParcelable);
        // The metadata is always rebuilt. It points back to the calling workspace's id and keeps
        // that workspace's own parent as the next link, which forms a chain of dependencies.
        workSpaceParcelable.metaData = new WorkSpaceMetaDataParcelable();
        workSpaceParcelable.metaData.id = dependendWspId;
        workSpaceParcelable.metaData.entity = dependendEntity;
        workSpaceParcelable.metaData.insertAllowed = EntityMetaDataLogicController.isCreatable(dependendEntity);
        workSpaceParcelable.config = AttributeMetaDataLogicController.createConfigForEntity(dependendEntity, false);
        workSpaceParcelable.metaData.parent = new WorkspaceDependencyParcelable();
        workSpaceParcelable.metaData.parent.id = workSpace.metaData.id;
        workSpaceParcelable.metaData.parent.entity = parentEntity;
        workSpaceParcelable.metaData.parent.pk = parentPk;
        workSpaceParcelable.metaData.parent.relation = relation.name;
        workSpaceParcelable.metaData.parent.parent = workSpace.metaData.parent;
        DatabaseManager.getInstance().create(workSpaceParcelable, true);
        return workSpaceParcelable;
    }

    public static boolean hasEqualWorkSpaceIDs(WorkSpaceParcelable thiz, WorkSpaceParcelable other) {
        // Returns false if either workspace or its metadata is null. Two null ids count as equal,
        // and one null id and one set id do not.
        return other != null && other.metaData != null && thiz != null && thiz.metaData != null && ((thiz.metaData.id == null && other.metaData.id == null) || (other.metaData.id != null && other.metaData.id.equals(thiz.metaData.id)));
    }

    public static void clearStatusMessages(AttributeContainerParcelable inlineData) {
        // The container status is replaced. A value's status is only dropped when it has a message
        // list; a status whose messages are null stays as it is.
        inlineData.status = new StatusParcelable();
        for (Map.Entry<String, AbstractAttributeValueParcelable> entry : inlineData.values.entrySet()) {
            AbstractAttributeValueParcelable value = entry.getValue();
            if (value != null && value.status != null && value.status.messages != null) {
                value.status.messages.clear();
                value.status = null;
            }
        }
        clearLookupSymbols(inlineData);
    }

    /**
     * Nulls the symbol of each lookup value so that none of the old symbols are shown.
     */
    private static void clearLookupSymbols(AttributeContainerParcelable inlineData) {
        inlineData.status = new StatusParcelable();
        for (Map.Entry<String, AbstractAttributeValueParcelable> entry : inlineData.values.entrySet()) {
            AbstractAttributeValueParcelable value = entry.getValue();
            if (value instanceof AttributeValueLookupVOParcelable) {
                LookupVOParcelable lup = ((AttributeValueLookupVOParcelable) value).value;
                if (lup != null) {
                    lup.symbol = null;
                }
            }
        }
    }

    public static boolean containsDraft(WorkSpaceParcelable workSpace) {
        if (workSpace != null && workSpace.elements != null) {
            for (AttributeContainerParcelable element : workSpace.elements) {
                // Returns at the first draft found. Each element that is not a draft costs one
                // database read, looking for a draft whose AC column is the element's pk.
                if (element instanceof DraftParcelable) {
                    return true;
                } else {
                    DraftParcelable draft = DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate(new Condition("AC", element.pk)));
                    if (draft != null) return true;
                }
            }
            return false;
        }
        return false;
    }


    public static DraftParcelable resolveDraft(AttributeContainerParcelable baseContainer) {
        if (AttributeContainerLogicController.isDraft(baseContainer)) {
            return (DraftParcelable) baseContainer;
        } else {
            DraftParcelable draft = new DraftParcelable();
            // Reuses the pk of a stored draft for this container, so saving overwrites that draft.
            // Otherwise it creates a pk such as "Draft_Account_12345" from the entity and the
            // current milliseconds.
            DraftParcelable queryResult = DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate(new Condition("AC", baseContainer.pk)));
            if (queryResult != null) {
                draft.pk = queryResult.pk;
            } else {
                draft.pk = "Draft_" + baseContainer.entity + "_" + System.currentTimeMillis();
            }
            // New entries have no stored record behind them, so their draft has no base AC.
            draft.baseAC = AttributeContainerLogicController.isNewEntry(baseContainer) ? null : baseContainer.pk;
            draft.entity = baseContainer.entity;
            draft.writable = baseContainer.writable;
            draft.displayName = baseContainer.displayName;
            draft.status = baseContainer.status;
            draft.updateDate = baseContainer.updateDate;
            if (baseContainer.values != null) {
                for (Map.Entry<String, AbstractAttributeValueParcelable> entry : baseContainer.values.entrySet()) {
                    // Each value is cloned into the draft, so later edits to the draft do not
                    // reach the base container.
                    draft.values.put(entry.getKey(), entry.getValue().clone());
                }
            }
            return draft;
        }
    }

    public static DraftParcelable updateDraft(DraftParcelable draft, AttributeContainerParcelable mCurrentEntry) {
        draft.baseAC = mCurrentEntry.pk;
        draft.entity = mCurrentEntry.entity;
        // Unlike resolveDraft, this assigns the entry's values map directly, so the draft and the
        // entry share one map afterwards.
        draft.values = mCurrentEntry.values;
        draft.displayName = mCurrentEntry.displayName;
        draft.updateDate = mCurrentEntry.updateDate;
        draft.writable = mCurrentEntry.writable;
        draft.status = mCurrentEntry.status;
        return draft;
    }


    public static WorkSpaceTableModelParcelable createSingleWorkSpace(String selectedEntity, AttributeContainerParcelable selectedAC, AbstractLevelFragment.RetainedVO mVO, RetainedFragment mRetainedFragment) {
        WorkSpaceTableModelParcelable wsm = new WorkSpaceTableModelParcelable();
        wsm.entity = selectedEntity;
        wsm.drawableId = selectedEntity;
        EntityMetaDataParcelable metaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, selectedEntity);
        // An empty display name is used when no entity metadata can be resolved.
        wsm.displayName = metaData != null ? metaData.displayName : "";
        wsm.selectedIndex = 0;
        wsm.isAutoOpen = true;

        // Uses the current tag index and then increments the shared counter. An index of 3 gives
        // tag "3" and leaves the counter at 4.
        wsm.fragmentTag = String.valueOf(mVO.mCursorMainFragment.mFragmentTagIndex++);
        // The resolver writes into fresh metadata for the selected entity and places the new entry
        // at index 0. When a container is given, it becomes the entry to write.
        WorkSpaceWriteParameterParcelable writeParameter = new WorkSpaceWriteParameterParcelable(new ResultConfigParcelable(), new WorkSpaceMetaDataParcelable(selectedEntity), null);
        CreateNewEntryInWorkSpaceResolver resolver = new CreateNewEntryInWorkSpaceResolver();
        resolver.mWorkSpaceWriteParam = writeParameter;
        resolver.mIndexOfNewEntry = 0;
        if (selectedAC != null) {
            writeParameter.entry = selectedAC;
        }
        wsm.mContextWorkSpaceResolver = resolver;
        return wsm;
    }


    public static HashMap<String, String> getChangedValuesFromView(AttributeContainerParcelable entry, View view) {
        IFieldView fieldView;
        FieldMarkLocationView fieldMarkLocationView;
        View importedView;
        // Attribute names come from the entity metadata. The quick-entry variant is used for quick
        // entries.
        List<String> attributeNames = AttributeMetaDataLogicController.resolveAttributeNamesFor(entry.entity, AttributeContainerLogicController.isQuickEntry(entry));
        HashMap<String, String> changes = new HashMap<>();
        for (String attrName : attributeNames) {
            // Normal Layout Field
            importedView = view.findViewWithTag(attrName);
            // The keyboard is hidden for every attribute view found, whether or not it has
            // changed.
            if (importedView != null) Utilities.hideKeyBoardFrom(importedView.getContext(), importedView);
            if (importedView instanceof IFieldView) {
                fieldView = (IFieldView) importedView;
                if (fieldView.isChangedFromBaseValue()) {
                    // Changes are keyed by display name, and the value records the base value and
                    // the current value for logging.
                    changes.put(fieldView.getAttributeProperties().displayName, "BaseValue [" + fieldView.getBaseValue() + "] Value: [" + fieldView.getValue() + "]");
                    Log.e(LocationUtilities.class.getName(), "[" + fieldView.getAttributeProperties().displayName + "] = " + changes.get(fieldView.getAttributeProperties().displayName));
                }
            }
            // {Attribute_Name}_location field
            importedView = view.findViewWithTag(attrName + "_location");
            if (importedView instanceof FieldMarkLocationView) {
                fieldMarkLocationView = (FieldMarkLocationView) importedView;
                if (fieldMarkLocationView.isChangedFromBaseValue()) {
                    // A changed location stores the same text under both the latitude and the
                    // longitude field names.
                    changes.put(fieldMarkLocationView.mLatField, "BaseValue [" + String.valueOf(fieldMarkLocationView.getBaseValue()) + "] Value: [" + String.valueOf(fieldMarkLocationView.getValue()) + "]");
                    changes.put(fieldMarkLocationView.mLngField, "BaseValue [" + String.valueOf(fieldMarkLocationView.getBaseValue()) + "] Value: [" + String.valueOf(fieldMarkLocationView.getValue()) + "]");
                    Log.e(LocationUtilities.class.getName(), "[" + fieldMarkLocationView.mLatField + "] = " + changes.get(fieldMarkLocationView.mLatField));
                    Log.e(LocationUtilities.class.getName(), "[" + fieldMarkLocationView.mLngField + "] = " + changes.get(fieldMarkLocationView.mLngField));
                    // The location's base value is reset to its current value, so the next call
                    // will not report it again. Normal fields are not reset here.
                    fieldMarkLocationView.setBaseValue(fieldMarkLocationView.getValue(), FieldChangeReason.USER_CHANGE);
                }
            }
        }
        return changes;
    }


    /**
     * Copies each field view's current value back into entry.values under its attribute name.
     * Needs the fragment's view to exist.
     */
    public static void updateCurrentEntry(AbstractLevelFragment fragment, AttributeContainerParcelable entry) {

        final View rootView = fragment.getView();
        View importedView;
        IFieldView fieldView;
        FieldMarkLocationView locationView;

        List<String> attributeNames = AttributeMetaDataLogicController.resolveAttributeNamesFor(entry.entity, AttributeContainerLogicController.isQuickEntry(entry));

        for (String attrName : attributeNames) {
            importedView = rootView.findViewWithTag(attrName);
            if (importedView instanceof IFieldView) {
                fieldView = (IFieldView) importedView;
                AbstractAttributeValueParcelable value = fieldView.getValue();
                entry.values.put(attrName, value);
            }
            importedView = rootView.findViewWithTag(attrName + "_location");
            if (importedView instanceof FieldMarkLocationView) {
                locationView = (FieldMarkLocationView) importedView;
                String valueLocationView = "";
                if (locationView.getValue() != null) {
                    valueLocationView = locationView.getValue().value;
                }
                AttributeValueDoubleParcelable valueLatitude = new AttributeValueDoubleParcelable();
                AttributeValueDoubleParcelable valueLongitude = new AttributeValueDoubleParcelable();
                // location value is stored as "latitude,longitude"
                if (valueLocationView.contains(",") && !valueLocationView.contains("null")) {
                    String[] array = valueLocationView.split(",");
                    valueLatitude.value = Double.valueOf(array[0]);
                    valueLongitude.value = Double.valueOf(array[1]);
                }
                // Both fields are written even when nothing was parsed, so old coordinates in the
                // entry are replaced.
                entry.values.put(locationView.mLatField, valueLatitude);
                entry.values.put(locationView.mLngField, valueLongitude);
            }
        }
    }


}
