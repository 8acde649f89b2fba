/*
 * Deletes a workspace from the local database and, for server workspaces, queues a matching server
 * delete. The workspace's observer registration is dropped both at construction and on dispose.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.command.DeleteWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;

/**
 * Deletes resultTable.
 */
public class DeleteWspFromDataBaseCommand extends AbstractCommand {

    private WorkSpaceParcelable mWorkSpace;

    public DeleteWspFromDataBaseCommand(final WorkSpaceParcelable aWorkSpaceParcelable) {

        DefaultObservable.getInstance().deleteObserver(aWorkSpaceParcelable);
        mWorkSpace = aWorkSpaceParcelable;
    }

    @Override
    protected boolean runCommandCall() {

        if(mWorkSpace.metaData != null && mWorkSpace.metaData.id != null) {
            // A local workspace is deleted only while the server is reachable, and any drafts
            // pointing at its id have that link cleared.
            if(WorkSpaceLogicController.isLocal(mWorkSpace.metaData.id)) {
                if(mReachable) {
                    WorkSpaceLogicController.deleteWorkSpace(mWorkSpace);
                    WorkSpaceLogicController.updateDraftWspId(mWorkSpace.metaData.id, null);
                }
            }
            else if(!WorkSpaceLogicController.isStaticWorkSpaceId(mWorkSpace.metaData.id)) {
                // Workspaces with static ids are never deleted. The server delete is appended
                // after this command only when the local delete removed at least one row.
                if(WorkSpaceLogicController.deleteWorkSpace(mWorkSpace) > 0) {
                    final ArrayList<AbstractCommand> commandList = new ArrayList<>();
                    commandList.add(new DeleteWorkSpaceCommand(mWorkSpace.metaData.id));
                    CommandLogicController.getINSTANCE().appendCommandsTo(this, commandList);
                }
            }
        }
        return super.runCommandCall();
    }

    @Override
    public void dispose() {
        super.dispose();
        DefaultObservable.getInstance().deleteObserver(mWorkSpace);
    }
}
