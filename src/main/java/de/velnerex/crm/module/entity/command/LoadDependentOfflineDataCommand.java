/*
 * Fetches dependent data for a record's linked lookup attributes and fires a resolve-linked-entity
 * lookup event for each attribute that the answer touches. The constructor resolves the linked
 * lookup attribute meta data once. beforeCommandCall turns that list into the POST payload, and
 * handleResultInUI matches the returned relation names against the same list. Online results are
 * persisted as an offline work space. Offline, the events are instead fired for every lookup value
 * of the container whose pk is a locally stored favorite.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataEntryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class LoadDependentOfflineDataCommand extends AbstractRestCommand<DependentDataResultContainerParcelable, String> {

    /**
     * Linked lookup attribute meta data of the container's entity, shared by payload building and
     * result matching.
     */
    private ArrayList<AttributeMetaDataParcelable> mAmdList;

    /**
     * Container whose pk and entity address the call and whose values are scanned offline.
     */
    private AttributeContainerParcelable mAc;

    public LoadDependentOfflineDataCommand(
            AttributeContainerParcelable aAc,
            String aFragementTag) {


        super("search/v1/dependent", RestHttpRequestMethod.POST, DependentDataResultContainerParcelable.class, aFragementTag);


        // aAc is dereferenced here before being stored, so the container must not be null.
        mAmdList = AttributeMetaDataLogicController.resolveLinkedLookupAttributeMetaData(aAc.entity);
        mAc = aAc;
        // The container pk (for a draft of a stored record, that record's pk) goes in as a query
        // parameter and the entity name as a path parameter of the dependent search call.
        this.mQueryParams.put("pk", aAc instanceof DraftParcelable && ((DraftParcelable) aAc).baseAC != null ? ((DraftParcelable) aAc).baseAC : aAc.pk);
        this.mPathParams.add(aAc.entity);
    }

    @Override
    public void beforeCommandCall() {
        // payload is built from the linked lookup attribute meta data
        mPayload = AttributeMetaDataLogicController.createDependentRelationsData(mAmdList);


    }

    @Override
    protected void writeToOfflineStorage(String workSpaceString) {
        // The parsed result, not the raw response string, is handed to the work-space store.
        WorkSpaceLogicController.persistOfflineWorkSpace(mResultParcelable);

    }

    @Override
    public boolean executeOfflineRequest() {

        //Favorites handlen!
        for (Map.Entry<String, AbstractAttributeValueParcelable> entry : mAc.values.entrySet()) {
            final AbstractAttributeValueParcelable value = entry.getValue();
            if (value instanceof AttributeValueLookupVOParcelable) {
                // The event is keyed by the attribute name (the map key), not by the referenced
                // pk.
                if (FavoriteLogicController.fetchFavoriteByPk(((AttributeValueLookupVOParcelable) value).getPk()) != null) {
                    LookupEvent lookupEvent = new LookupEvent(entry.getKey(), LookupEvent.Kind.RESOLVE_LINKED_ENTITY, false, mFragmentTag);
                    DefaultObservable.getInstance().handleLinkedLookupWorkSpace(lookupEvent);
                }
            }
        }

        // Base offline handling runs only after all favorite events have been fired.
        return super.executeOfflineRequest();
    }

    @Override
    protected boolean handleResultInUI() {

        // A null result or a missing or empty entries map skips event firing and goes straight to
        // base handling.
        if(mResultParcelable  != null && mResultParcelable.entries != null && mResultParcelable.entries.size() > 0 ){
            Collection<DependentDataEntryContainerParcelable> dependentDataEntries = mResultParcelable.entries.values();
            Iterator<DependentDataEntryContainerParcelable> di = dependentDataEntries.iterator();

            while(di.hasNext()){
                DependentDataEntryContainerParcelable relation = di.next();
                // Every attribute whose lookupRelation contains a returned relation name fires an
                // event keyed by its meta data id. If an attribute matches two returned names,
                // e.g. "a" and "b", it fires twice.
                for (String relationName : relation.relations.keySet()){
                    for(AttributeMetaDataParcelable amd : mAmdList){
                        if(amd.lookupRelation.contains(relationName)){

                            LookupEvent lookupEvent = new LookupEvent(amd.id, LookupEvent.Kind.RESOLVE_LINKED_ENTITY, false, mFragmentTag);
                            DefaultObservable.getInstance().handleLinkedLookupWorkSpace(lookupEvent);
                        }
                    }

                }
            }
        }

        return super.handleResultInUI();
    }



    @Override
    protected boolean shouldShowProgressIndicator(){
        // This load runs in the background without a progress indicator.
        return false;
    }
}
