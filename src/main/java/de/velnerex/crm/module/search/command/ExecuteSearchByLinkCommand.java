/*
 * Posts a search-by-link query for a relative REST reference to the workspace search endpoint,
 * asking for display names built from result fields. Offline, the stored workspace with
 * mSelfWorkSpaceId becomes the result before the base offline handling runs. A COST_INTENSIVE
 * response sets ignoreUseCost on the query and starts a new command chain with a
 * VerifyUseCostCommand and this command, so a re-run sends the flag.
 */
package de.velnerex.crm.module.search.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.SearchByLinkQueryParcelable;
import de.velnerex.crm.module.search.parcelable.SearchByPlainkeyQueryParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class ExecuteSearchByLinkCommand extends AbstractWorkSpaceCommand {

    public ExecuteSearchByLinkCommand(String relativeRestRef, String fragmentTag, boolean isRefreshWorkSpace, String selfWorkSpaceId) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, fragmentTag, isRefreshWorkSpace, selfWorkSpaceId);
        SearchByLinkQueryParcelable query = new SearchByLinkQueryParcelable(relativeRestRef);
        mConfig = new ResultConfigParcelable();
        mConfig.displayNameType = ResultConfigParcelable.FieldConfigType.RESULT_FIELDS;
        mPayload = new QueryContainerParcelable(mConfig, query);
    }

    @Override
    public boolean executeOfflineRequest() {
        // With a null id nothing is read and the result stays as it was.
        if (mSelfWorkSpaceId != null) {
            mResultParcelable = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", mSelfWorkSpaceId)));
        }
        return super.executeOfflineRequest();
    }

    @Override
    public void handleErrorInUI() {
        // The flag is set on the payload before the chain is built, so the same payload object
        // carries it on any re-run.
        if (mResponseCode == RestStatus.COST_INTENSIVE.getStatusCode()) {
            ((SearchByLinkQueryParcelable) ((QueryContainerParcelable) mPayload).query).ignoreUseCost = true;
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new VerifyUseCostCommand(mRetainedFragment.getTargetFragment().getActivity(), mFragmentTag), this);
        } else {
            super.handleErrorInUI();
        }
    }
}
