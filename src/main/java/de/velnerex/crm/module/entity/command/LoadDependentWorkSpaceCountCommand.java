/*
 * Asks the count endpoint how many entries a parent work space has over one relation, then
 * publishes the number to observers keyed by fragment tag and relation. The payload is built once
 * in the constructor. Progress display is replaced by count publishing: showing publishes -1 and
 * hiding publishes the received count. Errors for a draft parent only end the loading state; all
 * other errors get base error handling.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.search.parcelable.DependentWorkSpaceQueryParameterParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class LoadDependentWorkSpaceCountCommand extends AbstractRestCommand<CountResultParcelable, String> {

    private String mRelation;
    /**
     * Draft state of the parent's current entry, fixed at construction.
     */
    private boolean mIsDraft;

    public LoadDependentWorkSpaceCountCommand(WorkSpaceParcelable parentWorkspace, String relation, String fragmentTag) {

        super("workspace/v1/count",
                RestHttpRequestMethod.POST,
                CountResultParcelable.class,
                fragmentTag);

        mRelation = relation;
        ResultConfigParcelable config = new ResultConfigParcelable();
        config.displayNameType = ResultConfigParcelable.FieldConfigType.LIST_FIELDS;
        mIsDraft = AttributeContainerLogicController.isDraft(parentWorkspace.mCurrentEntry);
        // The payload is built here, so no beforeCommandCall override is needed.
        mPayload = new QueryContainerParcelable(config, new DependentWorkSpaceQueryParameterParcelable(parentWorkspace, relation));
    }

    @Override
    protected boolean handleResultInUI() {
        DefaultObservable.getInstance().handleWorkSpaceCount(mResultParcelable, mFragmentTag, mRelation);
        return super.handleResultInUI();
    }

    @Override
    public void handleErrorInUI() {
        // For a draft the indicator is hidden only if it was shown. With no result this publishes
        // a count of 0, and no base error handling runs.
        if (mIsDraft){
            if (shouldShowProgressIndicator()){
                handleProgressIndicator(false);
            }
        } else {
            super.handleErrorInUI();
        }
    }

    @Override
    protected void handleProgressIndicator(boolean aShow) {
        // A new count object is built on each call, with moreData always false and tagged with the
        // relation.
        CountResultParcelable count = new CountResultParcelable();
        // -1 tells observers the count is loading; when hiding, the count is read from
        // mResultParcelable, or 0 is published if no result was received.
        count.count = aShow ? -1 : (mResultParcelable != null ? mResultParcelable.count : 0);
        count.moreData = false;
        count.relation = mRelation;
        DefaultObservable.getInstance().handleWorkSpaceCount(count, mFragmentTag, mRelation);
    }
}
