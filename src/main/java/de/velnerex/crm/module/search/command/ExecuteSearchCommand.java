/*
 * Posts a plain-key search to the workspace search endpoint, with ignoreUseCost chosen by the
 * caller. Display names default to list fields when no field config type is given. Offline, the
 * stored workspace with mSelfWorkSpaceId becomes the result before the base offline handling runs.
 * A COST_INTENSIVE response sets ignoreUseCost and starts a new command chain with a
 * VerifyUseCostCommand and this command.
 */
package de.velnerex.crm.module.search.command;

import androidx.annotation.Nullable;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.SearchByPlainkeyQueryParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class ExecuteSearchCommand extends AbstractWorkSpaceCommand {

    public ExecuteSearchCommand(String queryString, String fragmentTag, boolean ignoreUseCost, boolean isRefreshWorkSpace, String selfWorkSpaceId, @Nullable ResultConfigParcelable.FieldConfigType fieldsConfigType) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, fragmentTag, isRefreshWorkSpace, selfWorkSpaceId);
        SearchByPlainkeyQueryParcelable query = new SearchByPlainkeyQueryParcelable(queryString);
        query.ignoreUseCost = ignoreUseCost;
        mConfig = new ResultConfigParcelable();
        // A null type falls back to LIST_FIELDS; any given type is used as is.
        mConfig.displayNameType = fieldsConfigType == null ? ResultConfigParcelable.FieldConfigType.LIST_FIELDS : fieldsConfigType;
        mPayload = new QueryContainerParcelable(mConfig, query);
    }

    @Override
    public boolean executeOfflineRequest() {
        // With a null id nothing is read from the database.
        if (mSelfWorkSpaceId != null) {
            mResultParcelable = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", mSelfWorkSpaceId)));
        }
        return super.executeOfflineRequest();
    }


    @Override
    public void handleErrorInUI() {
        // A caller that already passed ignoreUseCost true still reaches this branch if the server
        // answers COST_INTENSIVE, and the flag is simply set again.
        if (mResponseCode == RestStatus.COST_INTENSIVE.getStatusCode()) {
            ((SearchByPlainkeyQueryParcelable) ((QueryContainerParcelable) mPayload).query).ignoreUseCost = true;
            mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new VerifyUseCostCommand(mRetainedFragment.getTargetFragment().getActivity(), mFragmentTag), this);
        } else {
            super.handleErrorInUI();
        }
    }

}
