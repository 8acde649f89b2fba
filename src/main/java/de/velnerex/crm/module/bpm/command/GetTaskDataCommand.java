/*
 * Fetches one task's data by appending the task id as a path parameter to process/v1/tasks. In the
 * UI step it either opens a BPMN message dialog or shows a short toast saying the task is not yet
 * editable, naming the task's meta data title.
 */
package de.velnerex.crm.module.bpm.command;

import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.bpm.parcelable.BpmnTaskContainerParcelable;
import de.velnerex.crm.module.bpm.parcelable.OptionPaneTaskParcelable;
import de.velnerex.crm.module.view.dialog.BpmnMessageDialogFragment;

public class GetTaskDataCommand extends AbstractRestCommand<BpmnTaskContainerParcelable, String> {

	public GetTaskDataCommand(String taskId){
		super("process/v1/tasks", RestHttpRequestMethod.GET, BpmnTaskContainerParcelable.class,"");
		mPathParams.add(taskId);
	}

	@Override
	protected boolean handleResultInUI() {
		// Only option-pane tasks whose options type is not DOCUMENT get the dialog; document
		// option panes and every other task data type get the toast.
		if (mResultParcelable.taskData instanceof OptionPaneTaskParcelable && ((OptionPaneTaskParcelable) mResultParcelable.taskData).optionsType != OptionPaneTaskParcelable.OptionsType.DOCUMENT)
			BpmnMessageDialogFragment.newInstance(mResultParcelable).show(mRetainedFragment.getTargetFragment().getFragmentManager(), "");
		else
			Toast.makeText(mContext, mContext.getResources().getString(R.string.taskList_taskNotYetEditable, mResultParcelable.metaData.title), Toast.LENGTH_SHORT).show();
		// The base UI handling still runs after the dialog or toast.
		return super.handleResultInUI();
	}
}
