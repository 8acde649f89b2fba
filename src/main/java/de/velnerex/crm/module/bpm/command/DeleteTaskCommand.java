/*
 * Sends a DELETE to process/v1/instances/{instanceId}, which addresses a process instance rather
 * than a single task, and reads the response as a BpmnTaskContainerParcelable.
 */
package de.velnerex.crm.module.bpm.command;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.bpm.parcelable.BpmnTaskContainerParcelable;

public class DeleteTaskCommand extends AbstractRestCommand<BpmnTaskContainerParcelable, String> {

	public DeleteTaskCommand(String instanceId){
		super("process/v1/instances/" + instanceId, RestHttpRequestMethod.DELETE, BpmnTaskContainerParcelable.class,"");
	}
}
