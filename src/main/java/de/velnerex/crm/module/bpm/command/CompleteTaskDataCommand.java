/*
 * Completes a task by sending a PUT to process/v1/tasks/{taskId}/complete, carrying the given
 * payload map in mPayload, and reads the response as a BpmnTaskContainerParcelable.
 */
package de.velnerex.crm.module.bpm.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.bpm.parcelable.BpmnTaskContainerParcelable;

import java.util.Map;

public class CompleteTaskDataCommand extends AbstractRestCommand<BpmnTaskContainerParcelable, String> {

	public CompleteTaskDataCommand(String taskId, Map<String, Object> payload){
		super("process/v1/tasks/" + taskId + "/complete", RestHttpRequestMethod.PUT, BpmnTaskContainerParcelable.class,"");
		mPayload = payload;
	}
}
