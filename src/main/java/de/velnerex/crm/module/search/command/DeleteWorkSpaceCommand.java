/*
 * Sends a DELETE to the workspaces endpoint with the given container id appended as a path
 * parameter, using an empty fragment tag and no response body type.
 */
package de.velnerex.crm.module.search.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class DeleteWorkSpaceCommand extends AbstractRestCommand<WorkSpaceParcelable, Void> {

    public DeleteWorkSpaceCommand(String workSpaceContainerId) {
        super("workspace/v1/workspaces", RestHttpRequestMethod.DELETE, WorkSpaceParcelable.class, "");
        mPathParams.add(workSpaceContainerId);
    }
}
