/*
 * Searches the server for one linked record by its pk to resolve its display name, and merges the
 * found elements into the lookup workspace already stored for the parent record. beforeCommandCall
 * builds the search payload. writeToOfflineStorage swaps the elements of the stored workspace and
 * persists it again under parent pk and relation. executeOfflineRequest serves that stored
 * workspace as the result instead of searching. After either path, handleResultCommandCall makes
 * the first element the current entry.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.DependentDataEntryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.PksQueryParameterParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.RelationResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends a request to the server to load the workspace data of the given entity and the given linked pk to resolve the display name
 *
 */
public class LoadLinkedLookupWorkSpaceCommand extends AbstractWorkSpaceCommand {

    /**
     * Together with mLookupRelation this keys the stored lookup workspace, both when reading it
     * and when persisting it.
     */
    private String mLookupParentPk;
    private final String mLookupPk;
    private final String mLookupEntity;
    private final String mLookupRelation;

    public LoadLinkedLookupWorkSpaceCommand(String parentPk, AttributeMetaDataParcelable mAttribute, String linkedDisplayPk, String fragmentTag) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, fragmentTag, false, null);
        // Entity and relation come from the attribute's lookup settings, not from the entity that
        // owns the field.
        mLookupEntity = mAttribute.lookupEntity;
        mLookupRelation = mAttribute.lookupRelation;
        this.mLookupParentPk = parentPk;
        this.mLookupPk = linkedDisplayPk;
    }

    @Override
    public void beforeCommandCall() {
        // Builds a config for the lookup entity and asks for ID_FIELDS as the display name type;
        // the payload queries only the single pk mLookupPk.
        mConfig = AttributeMetaDataLogicController.createConfigForEntity(mLookupEntity, false);
        mConfig.displayNameType = ResultConfigParcelable.FieldConfigType.ID_FIELDS;
        ArrayList<String> listIds = new ArrayList<>();
        listIds.add(mLookupPk);
        PksQueryParameterParcelable pksQueryParameter = new PksQueryParameterParcelable(mLookupEntity, listIds);
        mPayload = new QueryContainerParcelable(mConfig, pksQueryParameter);
    }

    @Override
    protected void writeToOfflineStorage(String result) {
        super.writeToOfflineStorage(result);
        DependentDataEntryContainerParcelable dependentDataEntryContainer = new DependentDataEntryContainerParcelable();
        dependentDataEntryContainer.relations = new HashMap<>();
        // Nothing is persisted here unless a workspace for this parent and relation already exists
        // with metadata; otherwise the relations map above stays unused.
        WorkSpaceParcelable existingWorkSpace = WorkSpaceLogicController.resolveLinkedLookupWorkSpaces(mLookupParentPk, mLookupRelation);
        if (existingWorkSpace != null && existingWorkSpace.metaData != null) {
            // The stored copy is deleted and detached from DefaultObservable first. The same
            // object, now holding the new elements and its old metadata, is then persisted again.
            WorkSpaceLogicController.deleteWorkSpace(existingWorkSpace);
            DefaultObservable.getInstance().deleteObserver(existingWorkSpace);
            existingWorkSpace.elements = mResultParcelable.elements;
            WorkSpaceParcelable workSpaceParcelable = existingWorkSpace;

            // Wraps the workspace in the nested form parent pk, then relation, then result, which
            // is the container handed to persistOfflineWorkSpace.
            RelationResultContainerParcelable relationResultContainer = new RelationResultContainerParcelable();
            relationResultContainer.result = new WorkSpaceResultContainerParcelable(workSpaceParcelable);
            dependentDataEntryContainer.relations.put(mLookupRelation, relationResultContainer);

            DependentDataResultContainerParcelable dependentDataResultContainer = new DependentDataResultContainerParcelable();
            dependentDataResultContainer.entries = new HashMap<>();
            dependentDataResultContainer.entries.put(mLookupParentPk, dependentDataEntryContainer);
            WorkSpaceLogicController.persistOfflineWorkSpace(dependentDataResultContainer);
        }
    }

    @Override
    public boolean executeOfflineRequest() {
        // Offline, the stored workspace for this parent and relation becomes the result, which is
        // null if none was stored.
        mResultParcelable = WorkSpaceLogicController.resolveLinkedLookupWorkSpaces(mLookupParentPk, mLookupRelation);
        return super.executeOfflineRequest();
    }

    @Override
    protected void handleResultCommandCall(boolean isSuccessful) {
        // The current entry is only set when the result has at least one element.
        super.handleResultCommandCall(isSuccessful);
        if (mResultParcelable instanceof WorkSpaceParcelable
                && mResultParcelable.elements != null
                && !mResultParcelable.elements.isEmpty()) {
            // The first element becomes current; the instanceof test also fails for null, so a
            // missing offline workspace is skipped.
            mResultParcelable.mCurrentEntry = mResultParcelable.elements.get(0);
        }
    }
}
