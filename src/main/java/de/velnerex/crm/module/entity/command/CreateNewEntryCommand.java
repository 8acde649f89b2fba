/*
 * Builds a new, unsaved entry for an entity and records it as a draft in that entity's workspace,
 * both when the base class stores a server reply and when working offline. The constructor fills
 * in the payload's result config. Offline, executeOfflineRequest builds the reply itself: a
 * workspace id, a default entry and the metadata. Both paths meet in handleWorkSpaceResult, which
 * merges the reply into the stored workspace, turns the entry into a draft, inserts it at the
 * requested index and hands the whole workspace to the base class for storage.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.util.ArrayList;

/**
 * Creates the crm command, used for creation of new entries.
 * <p/>
 */
public class CreateNewEntryCommand extends AbstractWorkSpaceCommand {

    public CreateNewEntryCommand(
            final WorkSpaceWriteParameterParcelable aPayload, final int aIndex,
            final String aFragmentTag) {
        super("workspace/v1/entry/new", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, aFragmentTag, false, null);

        mIndexOfNewEntry = aIndex;

        // The payload may arrive without a result config, so one is created here to hold the field
        // list below; the caller's payload object is changed in place.
        if(aPayload.config == null) {
            aPayload.config = new ResultConfigParcelable();
        }

        // The extra fields requested depend on the entity and on whether the given entry is a
        // quick entry.
        aPayload.config.additionalFields =
                AttributeMetaDataLogicController
                        .resolveAttributeNamesFor(aPayload.metaData.entity,
                                AttributeContainerLogicController.isQuickEntry(aPayload.entry));

        mPayload = aPayload;
    }

    /**
     * Position in the workspace's element list where the new draft is inserted. It must lie
     * between 0 and the list's current size: in a three-element list, 0 puts the draft first and 3
     * appends it.
     */
    private final int mIndexOfNewEntry;

    @Override
    public boolean executeOfflineRequest() {

        if(mPayload instanceof WorkSpaceWriteParameterParcelable) {
            WorkSpaceWriteParameterParcelable payload = (WorkSpaceWriteParameterParcelable) mPayload;
            // With no server id, the offline workspace id for this entity is used and insert
            // permission is decided locally; an id that is already present is kept.
            if(payload.metaData.id == null) {
                payload.metaData.id =
                        WorkSpaceLogicController.getOfflineWorkSpaceIdFor(payload.metaData.entity);
                payload.metaData.insertAllowed = EntityMetaDataLogicController.isCreatable(payload.metaData.entity);
            }
            AttributeContainerParcelable resolvedEntry = ((WorkSpaceWriteParameterParcelable) mPayload).entry;
            // When no entry is supplied, a writable entry is created with the entity's offline
            // default values and an empty status, so it can go through the same draft path as a
            // server reply.
            if(resolvedEntry == null) {
                resolvedEntry = new AttributeContainerParcelable();
                resolvedEntry.entity = payload.metaData.entity;
                resolvedEntry.writable = true;
                resolvedEntry.values =
                        AttributeContainerLogicController.createOfflineDefaultValues(payload.metaData.entity, resolvedEntry);
                resolvedEntry.status = new StatusParcelable();
            }

            WorkSpaceParcelable wspContainer = new WorkSpaceParcelable();
            wspContainer.mCurrentEntry = resolvedEntry;
            wspContainer.metaData = payload.metaData;

            if(WorkSpaceLogicController.isLocal(wspContainer.metaData.id)) {
                DefaultObservable.getInstance().deleteObserver(wspContainer);
            }
            mResultParcelable = wspContainer;

            // The built container is set as the result first, because handleWorkSpaceResult reads
            // mResultParcelable just as it would read a server reply.
            handleWorkSpaceResult();
        }

        return super.executeOfflineRequest();
    }

    /**
     * Handles writing to offline storage.
     * <p/>
     * @param aFragmentTag not used
     */
    @Override
    protected void writeToOfflineStorage(final String aFragmentTag) {
        // The argument is ignored; handleWorkSpaceResult first merges the reply and turns it into
        // a draft, then performs the actual write through the base class.
        handleWorkSpaceResult();
    }

    private void handleWorkSpaceResult() {

        WorkSpaceParcelable workSpaceParcelable = WorkSpaceLogicController
                .resolveWorkSpace(mResultParcelable.metaData.id);
        if(workSpaceParcelable == null) {
            workSpaceParcelable = new WorkSpaceParcelable();
        }

        AttributeContainerParcelable attributeContainerParcelable;
        // mCurrentEntry is set on the offline path; otherwise the reply's first element is used,
        // so such a reply must contain at least one element.
        if(mResultParcelable.mCurrentEntry != null) {
            attributeContainerParcelable = mResultParcelable.mCurrentEntry;
        } else {
            attributeContainerParcelable = mResultParcelable.elements.get(0);
        }

        EntityMetaDataParcelable emdp =
                EntityMetaDataLogicController
                        .resolveEntityMetaData(null, mResultParcelable.metaData.entity);

        attributeContainerParcelable.displayName =
                mContext.getString(R.string.workSpaceTableView_newDraftTitle, emdp.displayName);

        // update the wsp
        workSpaceParcelable = WorkSpaceLogicController
                .updateWspMetadata(workSpaceParcelable, mResultParcelable);

        // resolveDraft must return a DraftParcelable for the cast below. The base workspace id is
        // read after updateWspMetadata, so it reflects the merged metadata.
        workSpaceParcelable.mCurrentEntry =
                WorkSpaceLogicController.resolveDraft(attributeContainerParcelable);
        ((DraftParcelable) workSpaceParcelable.mCurrentEntry).baseWspId =
                workSpaceParcelable.metaData.id;
        if(workSpaceParcelable.elements == null) {
            workSpaceParcelable.elements = new ArrayList<>();
        }
        // add shifts the existing elements to the right; an index outside 0..size throws
        // IndexOutOfBoundsException.
        workSpaceParcelable.elements.add(mIndexOfNewEntry, workSpaceParcelable.mCurrentEntry);

        mResultParcelable = workSpaceParcelable;

        // The base class stores the merged workspace rather than the raw reply, and it is passed
        // an empty fragment tag.
        super.writeToOfflineStorage("");
    }
}
