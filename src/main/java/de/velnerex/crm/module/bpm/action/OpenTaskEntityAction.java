/*
 * Opens the entities behind the selected task list entries in a workspace list level and marks
 * unread reminder, notification and news entries as read along the way. The entity name comes from
 * the constructor, or else from the first selected entry's metaInfo. Each entry contributes one
 * primary key to a single resolver. The mark-read commands and the open command are submitted as
 * one command chain. The inbox menu item is then collapsed, and the base class finishes the action
 * mode.
 */
package de.velnerex.crm.module.bpm.action;

import android.util.Log;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.command.TaskListActionCommand;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class OpenTaskEntityAction extends TaskListAction {

	/**
	 * Once it is resolved from the first entry, the name is kept in this field, so a later execute
	 * on the same instance reuses it instead of resolving it again.
	 */
	private String mEntityName;


	public OpenTaskEntityAction(EntryActionDelegate<TaskListItemParcelable> actionDelegate) {
		super(actionDelegate);
	}

	public OpenTaskEntityAction(EntryActionDelegate<TaskListItemParcelable> actionDelegate, String entityName) {
		super(actionDelegate);
		mEntityName = entityName;
	}

	@Override
	public void execute(RetainedFragment retainedFragment) {
		List<TaskListItemParcelable> selectedEntries = getSelectedEntries();
		// Without a preset entity name at least one entry must be selected, because the first
		// entry supplies the name.
		if(Utilities.isEmpty(mEntityName)) {
			TaskListItemParcelable itemParcelable = selectedEntries.get(0);
			// Without metaInfo there is no entity to open, so nothing is submitted and
			// super.execute is skipped, leaving the action mode open.
			if(itemParcelable.metaInfo == null) {
				Log.d(OpenTaskEntityAction.class.getName(), "EntityName to openTransaction is empty!");
				return;
			}
			// "targetEntity" wins over "entity"; if neither key is set, the name stays null.
			mEntityName = itemParcelable.metaInfo.get("targetEntity") != null ? (String)itemParcelable.metaInfo.get("targetEntity") : (String)itemParcelable.metaInfo.get("entity");
		}
		List commandList = new ArrayList<>();
		ArrayList<String> pks = new ArrayList<>();
		for (TaskListItemParcelable itemParcelable : selectedEntries) {
			// For example, an entry with metaInfo targetPk "42" and id "7" contributes "42", while
			// an entry without metaInfo contributes "7".
			pks.add(itemParcelable.metaInfo != null && itemParcelable.metaInfo.get("targetPk") != null ? (String)itemParcelable.metaInfo.get("targetPk") : itemParcelable.id);
			// Only unread entries of these three types get a MARK_READ_UNREAD command, so entries
			// that are already read are not sent.
			if (!itemParcelable.isRead && (itemParcelable.taskType == TaskType.REMIND_ACTIVITY || itemParcelable.taskType == TaskType.NOTIFICATION || itemParcelable.taskType == TaskType.NEWS))
				commandList.add(new TaskListActionCommand(itemParcelable, TaskListActionCommand.Action.MARK_READ_UNREAD));
		}
		//open the workspace list with the target entries
		SingleEntryWorkSpaceResolverParcelable setCursor = new SingleEntryWorkSpaceResolverParcelable();
		setCursor.mEntity = mEntityName;
		setCursor.mPks = pks;
		EntityMetaDataParcelable entityMetaData = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, setCursor.mEntity);
		// Falls back to the raw entity name when no meta data is resolved for it.
		String entityDisplayName = entityMetaData != null ? entityMetaData.displayName : mEntityName;
		// The open command is added to the list after all mark-read commands; the target fragment
		// must be a CursorMainFragment for this cast.
		OpenWorkSpaceListLevelContainerCommand levelCommand = new OpenWorkSpaceListLevelContainerCommand(setCursor.mEntity, entityDisplayName, 0, true, setCursor, null, (CursorMainFragment)retainedFragment.getTargetFragment());
		commandList.add(levelCommand);
		retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, commandList);
		//collapse inbox
		CursorMainFragment mainFrag = (CursorMainFragment)retainedFragment.getTargetFragment();
		// The inbox menu item may not exist, so it is only collapsed when present.
		if(mainFrag.mMenuItemInbox != null)
			mainFrag.mMenuItemInbox.collapseActionView();
		// Called last, so the base class finishes the action mode only after the chain has been
		// submitted.
		super.execute(retainedFragment);
	}

	@Override
	public int getDrawableRes() {
		return R.drawable.ic_open;
	}

	@Override
	public int getStringRes() {
		return R.string.taskListView_action_open;
	}

	@Override
	public boolean hasInTypeMultiSelectionMode() {
		return true;
	}

}
