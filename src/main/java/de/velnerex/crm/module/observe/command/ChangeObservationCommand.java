/*
 * Sends a PUT to the observation endpoint that changes which records an observation covers, then
 * refreshes what the user is looking at once the server answers. The constructor puts the
 * observation ID in the path and the record PKs under the query key pk. It also keeps the
 * workspace and, when launched from a workspace list, that list's table model. When the result
 * arrives, handleResultInUI either reloads the open entry or reruns the list's workspace command,
 * and then the base handling runs.
 */
package de.velnerex.crm.module.observe.command;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.entity.command.LoadEntryCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

import java.util.List;

public class ChangeObservationCommand extends AbstractRestCommand<AttributeContainerParcelable, String> {
    private WorkSpaceParcelable mWorkSpace;
    /**
     * Stays null unless the anchor is a WorkSpaceListLevelFragment; handleResultInUI uses that
     * null to skip the list refresh.
     */
    private WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    public ChangeObservationCommand(String observationID, List<String> observablePKs, WorkSpaceParcelable workSpace, AbstractLevelFragment anchor) {
        super("observation/v1/observations", RestHttpRequestMethod.PUT, AttributeContainerParcelable.class, "");
        this.mPathParams.add(observationID);
        this.mQueryParams.put("pk", observablePKs);
        this.mWorkSpace = workSpace;
        if (anchor instanceof WorkSpaceListLevelFragment) {
            this.mWorkSpaceTableModel = ((WorkSpaceListLevelFragment) anchor).mWorkSpaceTableModel;
        }
    }

    @Override
    protected boolean handleResultInUI() {
        // Refresh list and entry if needed
        if (mWorkSpace.mCurrentEntry != null) {
            // An open entry takes priority: when one is set, only the entry is reloaded, and the
            // list is neither rerun nor announced to observers.
            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment, new LoadEntryCommand(mWorkSpace, mFragmentTag));
        } else if (mWorkSpaceTableModel != null) {
            CommandLogicController.getINSTANCE().createCommandChain(mRetainedFragment,
                    mWorkSpaceTableModel.mContextWorkSpaceResolver.getWorkSpaceCommand());
            DefaultObservable.getInstance().handleWorkSpaceUpdate(mWorkSpace, "");
        }

        return super.handleResultInUI();
    }
}
