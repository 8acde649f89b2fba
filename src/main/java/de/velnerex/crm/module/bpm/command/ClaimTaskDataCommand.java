/*
 * Claims a task by sending a PUT to process/v1/tasks/{taskId}/claim, with the id concatenated into
 * the path, and reads the response as a BpmnTaskContainerParcelable.
 */
package de.velnerex.crm.module.bpm.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.bpm.parcelable.BpmnTaskContainerParcelable;

public class ClaimTaskDataCommand extends AbstractRestCommand<BpmnTaskContainerParcelable, String> {

	public ClaimTaskDataCommand(String taskId){
		super("process/v1/tasks/" + taskId + "/claim", RestHttpRequestMethod.PUT, BpmnTaskContainerParcelable.class,"");
	}

}
