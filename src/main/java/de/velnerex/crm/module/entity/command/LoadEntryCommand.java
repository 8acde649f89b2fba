/*
 * Reloads the current entry of a work space and swaps the fresh copy into place. Online,
 * executeRestRequest searches for exactly the current pk with the entity's extra attributes.
 * resolveParcelable then wraps the response, and writeToOfflineStorage keeps and persists its
 * first element in mAC. Offline, mAC is read from the local store instead. handleResultInUI
 * replaces the matching element, makes mAC the current entry and publishes an update.
 * forceOfflineRequest sends drafts and new entries down the local path even when the server is
 * reachable. mAC carries the reloaded container from the storage or offline step to the UI step.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.LoadEntriesQueryParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Entry reload
 */
public class LoadEntryCommand extends AbstractRestCommand<WorkSpaceParcelable, String> {


    /**
     * Work space being refreshed; its elements and current entry are changed in place.
     */
    private WorkSpaceParcelable mWorkSpaceParcelable;
    /**
     * Reloaded container, set by writeToOfflineStorage or executeOfflineRequest.
     */
    private AttributeContainerParcelable mAC;

    public LoadEntryCommand(
            final WorkSpaceParcelable workSpaceParcelable,
            final String fragmentTag) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, fragmentTag);
        mWorkSpaceParcelable = workSpaceParcelable;
    }

    @Override
    protected void executeRestRequest() throws IOException {
        // The query carries exactly one pk, the current entry's.
        ArrayList<String> pks = new ArrayList<>();
        pks.add(mWorkSpaceParcelable.mCurrentEntry.pk);
        LoadEntriesQueryParcelable loadEntriesQueryParcelable = new LoadEntriesQueryParcelable(mWorkSpaceParcelable.metaData.id, pks);


        ResultConfigParcelable config;
        // An existing config is reused by reference. The changes below therefore also alter the
        // work space's own config.
        if (mWorkSpaceParcelable.config != null) {
            config = mWorkSpaceParcelable.config;
        } else {
            config = new ResultConfigParcelable();
        }


        config.fieldType = ResultConfigParcelable.FieldConfigType.NONE;
        // Extra attribute names depend on the entity and on whether the current entry is a quick
        // entry.
        config.additionalFields = AttributeMetaDataLogicController.resolveAttributeNamesFor(mWorkSpaceParcelable.metaData.entity, AttributeContainerLogicController.isQuickEntry(mWorkSpaceParcelable.mCurrentEntry));


        mPayload = new QueryContainerParcelable(config, loadEntriesQueryParcelable);


        // mPayload must be set before the base request sends it.
        super.executeRestRequest();
    }

    @Override
    protected void resolveParcelable(String searchResult) {
        // The response is parsed as a result container and wrapped into a work space.
        mResultParcelable = new WorkSpaceParcelable(ObjectMapperHelper.INSTANCE.getMappedParcelable(searchResult, WorkSpaceResultContainerParcelable.class));
    }

    @Override
    protected void writeToOfflineStorage(String searchResult) {

        if (mResultParcelable != null && !mResultParcelable.elements.isEmpty()) {
            // Only the first element is kept and persisted, matching the single pk requested. An
            // empty answer, e.g. for an entry deleted elsewhere, leaves mAC unset.
            mAC = mResultParcelable.elements.get(0);
            AttributeContainerLogicController.persistAttributeContainer(mContext, mAC, mResultParcelable.metaData.id, mFragmentTag);
        }
    }

    @Override
    public boolean executeOfflineRequest() {

        // The pk is chosen in three ways. A non-draft uses its own pk. A draft with an empty
        // baseAC uses the draft pk. A draft with baseAC "42" uses "42", the stored record it
        // drafts.
        String pk = mWorkSpaceParcelable.mCurrentEntry instanceof DraftParcelable ? (Utilities.isEmpty(((DraftParcelable) mWorkSpaceParcelable.mCurrentEntry).baseAC) ? ((DraftParcelable) mWorkSpaceParcelable.mCurrentEntry).pk : ((DraftParcelable) mWorkSpaceParcelable.mCurrentEntry).baseAC) : mWorkSpaceParcelable.mCurrentEntry.pk;

        // The resolved container may be absent; handleResultInUI treats a null mAC as nothing to
        // update.
        mAC = AttributeContainerLogicController.resolveAttributeContainer(pk, mWorkSpaceParcelable.metaData.id);
        return super.executeOfflineRequest();
    }

    @Override
    protected boolean handleResultInUI() {
        // The reloaded container replaces the element with the same pk at the same index, so list
        // order stays unchanged; if none matches, the list stays as is. Without a reloaded
        // container the form keeps what it shows.
        if (mAC == null) {
            return super.handleResultInUI();
        }
        // The break stops after the first match, so only one element is replaced.
        for (AttributeContainerParcelable ac : mWorkSpaceParcelable.elements) {
            if (mAC.pk.equals(ac.pk)) {
                int index = mWorkSpaceParcelable.elements.indexOf(ac);
                mWorkSpaceParcelable.elements.remove(index);
                mWorkSpaceParcelable.elements.add(index, mAC);
                break;
            }
        }

        mWorkSpaceParcelable.mCurrentEntry = mAC;
        DefaultObservable.getInstance().handleWorkSpaceUpdate(mWorkSpaceParcelable, mFragmentTag);
        return super.handleResultInUI();
    }

    @Override
    public boolean forceOfflineRequest() {
        // True only when the server is reachable and the current entry is a draft or new. Such
        // entries are then read from the local store.
        return mReachable && (AttributeContainerLogicController.isDraft(mWorkSpaceParcelable.mCurrentEntry) || AttributeContainerLogicController.isNewEntry(mWorkSpaceParcelable.mCurrentEntry));
    }

    @Override
    public void dispose() {
        super.dispose();
        // The result is unregistered after base disposal.
        DefaultObservable.getInstance().deleteObserver(mResultParcelable);
    }
}
