/*
 * Posts a merge of doublet entries to the REST service and hands the merged workspace to
 * observers. The write parameter is the request body, and a non-empty role pk is added as a query
 * parameter. The response is parsed into a result container that is wrapped as the result
 * workspace. In the UI step, the container's script changes are applied to the table model when a
 * role pk was given, and then the merge is reported with the fragment tag.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

/**
 * Merges doublet entity objects
 */
public class MergeDoubletEntryCommand extends AbstractRestCommand<WorkSpaceParcelable, String> {
    private WorkSpaceResultContainerParcelable mResultContainer;
    private WorkSpaceTableModelParcelable mWorkSpaceTableModel;
    private String mRolePk;

    public MergeDoubletEntryCommand(WorkSpaceTableModelParcelable workSpaceTableModel,
                                    String rolePk,
                                    WorkSpaceWriteParameterParcelable parameter,
                                    String fragmentTag) {
        super("entity/v1/doublets/merge", RestHttpRequestMethod.POST,
                WorkSpaceParcelable.class, fragmentTag);
        mWorkSpaceTableModel = workSpaceTableModel;
        mRolePk = rolePk;

        if (!Utilities.isEmpty(rolePk)) {
            mQueryParams.put("rolePk", rolePk);
        }

        mPayload = parameter;
    }

    @Override
    protected void resolveParcelable(String resultString) {
        // The container is kept as a field because the UI step still needs its script result.
        mResultContainer = ObjectMapperHelper.INSTANCE.getMappedParcelable(resultString, WorkSpaceResultContainerParcelable.class);
        mResultParcelable = new WorkSpaceParcelable(mResultContainer);
    }

    @Override
    protected boolean handleResultInUI() {
        // Changes are applied only with a role pk, matching the condition under which the pk was
        // sent.
        if (!Utilities.isEmpty(mRolePk)) {
            mResultContainer.scriptResultContainer.applyChanges(mResultContainer.scriptResultContainer.changesMap,
                    mWorkSpaceTableModel);
        }
        DefaultObservable.getInstance().handleMergeDoublet(mResultParcelable, mFragmentTag);
        return super.handleResultInUI();
    }
}
