/*
 * Posts a Lucene query string limited to one entity to the workspace search endpoint, with display
 * names built from id fields. Offline, the stored workspace with mSelfWorkSpaceId becomes the
 * result before the base offline handling runs. On a COST_INTENSIVE response the query gets
 * ignoreUseCost set and a new command chain with a VerifyUseCostCommand and this command is
 * started; other errors go to the base class.
 */
package de.velnerex.crm.module.search.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.LuceneSearchQueryParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class ExecuteSearchByQueryCommand extends AbstractWorkSpaceCommand {

    public ExecuteSearchByQueryCommand(String queryString, String entity, String fragmentTag, boolean isRefreshWorkSpace, String selfWorkSpaceId) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, fragmentTag, isRefreshWorkSpace, selfWorkSpaceId);
        LuceneSearchQueryParcelable query = new LuceneSearchQueryParcelable(queryString, entity);
        mConfig = new ResultConfigParcelable();
        mConfig.displayNameType = ResultConfigParcelable.FieldConfigType.ID_FIELDS;
        mPayload = new QueryContainerParcelable(mConfig, query);
    }

    @Override
    public boolean executeOfflineRequest() {
        // Skipped when no stored workspace id was given.
        if (mSelfWorkSpaceId != null) {
            mResultParcelable = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", mSelfWorkSpaceId)));
        }
        return super.executeOfflineRequest();
    }


    @Override
    public void handleErrorInUI() {
        // The cast relies on the payload built in the constructor holding a
        // LuceneSearchQueryParcelable.
        if (mResponseCode == RestStatus.COST_INTENSIVE.getStatusCode()) {
            ((LuceneSearchQueryParcelable) ((QueryContainerParcelable) mPayload).query).ignoreUseCost = true;
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new VerifyUseCostCommand(mRetainedFragment.getTargetFragment().getActivity(), mFragmentTag), this);
        } else {
            super.handleErrorInUI();
        }
    }
}
