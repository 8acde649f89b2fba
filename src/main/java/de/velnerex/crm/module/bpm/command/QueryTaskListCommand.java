/*
 * Polls the full task list for this device and merges each changed task type into the locally
 * stored list under the metadata key "tasklist". It auto-runs the first action of newly arrived
 * items that ask for it, and refreshes the badge count. handleResultCommandCall does the merge
 * inside a database transaction. When multiResult holds and notifications are off, either in the
 * preferences or for this request, it queues another query. handleResultInUI rereads the stored
 * list, applies client updates and refreshes the badge.
 */
package de.velnerex.crm.module.bpm.command;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.action.TaskListAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.AbstractClientUpdateTaskParcelable;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.bpm.parcelable.TaskListResultContainerParcelable;
import de.velnerex.crm.module.infoboard.ClientUpdateTaskHandler;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryTaskListCommand extends AbstractRestCommand<TaskListResultContainerParcelable, String> {

	/**
	 * Metadata key of the stored task list, written during the merge and read again in
	 * handleResultInUI.
	 */
	public static final String TASK_LIST = "tasklist";

	/**
	 * Whether this request asked for notifications; together with the preference it gates the
	 * badge refresh in the merge and the queued re-query.
	 */
	private boolean mEnableNotifications;

	public QueryTaskListCommand(boolean enableNotifications) {
		super("tasklist/v1/tasklist/ALL", RestHttpRequestMethod.GET, TaskListResultContainerParcelable.class , "");
		mEnableNotifications = enableNotifications;
		mQueryParams.put("deviceID", Utilities.getSerialNumber());
		mQueryParams.put("enableNotifications", String.valueOf(enableNotifications));
	}

	@Override
	protected void handleResultCommandCall(boolean multiResult) {
		//fill DB
		SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults to true when the preference has never been set.
		boolean globalNotificationsEnabled = sP.getBoolean("GlobalNotificationsEnabled", true);

		// Only a successful response touches the database, but the re-query check below runs
		// regardless.
		if(isResponseOk()) {
			SQLiteDatabase sqLiteDatabase = de.velnerex.crm.core.persistence.DatabaseManager.getInstance().openTransaction();
				if(mResultParcelable != null && mResultParcelable.isAnyChange) {
					for(Map.Entry<String, Boolean> changeEntry : mResultParcelable.changesMap.entrySet()) {
						// Types flagged false in changesMap are left as stored; each key is a
						// TaskType name.
						if(!changeEntry.getValue())
							continue;
						String changeTaskType = changeEntry.getKey();
						//collect the stored items of the changed task type
						ArrayList<TaskListItemParcelable> oldTaskListWithoutKnownItems = MetaDataLogicController.resolveArrayList(TASK_LIST, TaskListItemParcelable.class);
						ArrayList<TaskListItemParcelable> list = new ArrayList<>();
						// Example: stored [A(NEWS), B(NOTIFICATION)] with server NEWS list [A, C]
						// gives list [A]; after removeAll and addAll the stored list becomes [B,
						// A, C].
						for(TaskListItemParcelable p : oldTaskListWithoutKnownItems)
							if(p.taskType.name().equals(changeTaskType))
								list.add(p);

						ArrayList<TaskListItemParcelable> entryList = mResultParcelable.tasks.get(changeTaskType);

						oldTaskListWithoutKnownItems.removeAll(list);
						// A flagged type with no server list removes all stored items of that
						// type.
						oldTaskListWithoutKnownItems.addAll(entryList != null ? entryList : new ArrayList<>());
						//persist new task list
						try {
							// A serialization failure is swallowed before set is called, so the
							// previously stored list stays in place and the loop goes on.
							MetaDataLogicController.set(TASK_LIST, ObjectMapperHelper.INSTANCE.OBJECT_MAPPER.writeValueAsString(oldTaskListWithoutKnownItems), false);
						} catch (JsonProcessingException ignore) {
						}
						// Test for new Items
						if (entryList != null) {
							// auto open new items that request it
							ArrayList<TaskListItemParcelable> newList = new ArrayList<>();
							newList.addAll(entryList);
							// New items are those in the server list that do not equal any
							// previously stored item of the type; this relies on
							// TaskListItemParcelable's equals.
							newList.removeAll(list);
							if (!newList.isEmpty()) {
								for (TaskListItemParcelable listItemParcelable : newList) {
									List<AbstractEntryAction> actions = new TaskListActionLogicController(listItemParcelable.taskType).resolveActions();
									// A missing "isAvailable" key counts as false; metaInfo must
									// be non-null for every new item here.
									boolean isAvailableOffline = listItemParcelable.metaInfo.containsKey("isAvailable") && (Boolean)listItemParcelable.metaInfo.get("isAvailable");
									// For each qualifying item only the first resolved action
									// runs, with that item as its sole selection.
									if (listItemParcelable.autoOpen && isAvailableOffline && actions.size() > 0) {
										// The cast requires the task type's first action to be a
										// TaskListAction.
										TaskListAction action = (TaskListAction) actions.get(0);
										// Only this row becomes the selection.
										ArrayList<TaskListItemParcelable> selectedEntries = new ArrayList<>();
										selectedEntries.add(listItemParcelable);
										action.setSelectedEntries(selectedEntries);
										action.execute(mRetainedFragment);
									}
								}
							}
						}

						//refresh task list badge count
						if (!globalNotificationsEnabled || !mEnableNotifications) {
							// Runs on the UI thread with the merged list as it stands after this
							// type.
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TaskListObservable.getInstance().handleTaskListBadgeCount(oldTaskListWithoutKnownItems);
								}
							});
						}

					}
				}
			de.velnerex.crm.core.persistence.DatabaseManager.getInstance().closeTransaction(sqLiteDatabase);
		}
		if(multiResult && (!globalNotificationsEnabled || !mEnableNotifications)) {
			// The re-query asks for notifications only if the system currently allows the app to
			// post them.
			mEnableNotifications = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
			mRetainedFragment.getCommandLogicController().createCommandChain(mRetainedFragment, new QueryTaskListCommand(mEnableNotifications));
		}
		// The base handling runs after any re-query has been queued.
		super.handleResultCommandCall(multiResult);
	}

	@Override
	protected boolean handleResultInUI() {
		// The stored list is read inside a transaction that stays open while client updates are
		// handled.
		SQLiteDatabase sQLiteDatabase = DatabaseManager.getInstance().openTransaction();
		ArrayList<TaskListItemParcelable> list = MetaDataLogicController.resolveArrayList(TASK_LIST, TaskListItemParcelable.class);
		if(mResultParcelable != null && mResultParcelable.isAnyChange) {
			ArrayList<AbstractClientUpdateTaskParcelable> clientUpdates = mResultParcelable.clientUpdates;
			// Without client updates the transaction is closed and the method returns early,
			// skipping the badge refresh below.
			if(clientUpdates == null) {
				DatabaseManager.getInstance().closeTransaction(sQLiteDatabase);
				return super.handleResultInUI();
			}
			ClientUpdateTaskHandler.handleClientUpdateTask(clientUpdates, mContext, mRetainedFragment);
		}
		// The badge is computed from the list read before client updates were applied.
		DatabaseManager.getInstance().closeTransaction(sQLiteDatabase);
		//refresh task list badge count
		TaskListObservable.getInstance().handleTaskListBadgeCount(list);
		return super.handleResultInUI();
	}

	@Override
	protected boolean shouldShowProgressIndicator() {
		// These overrides return false or do nothing, so the poll shows no progress, does not
		// change offline mode, skips idling-resource counting and offline execution, and ignores
		// errors in the UI.
		return false;
	}

	@Override
	protected boolean shouldChangeOfflineMode() {
		return false;
	}

	@Override
	protected void incrementIdlingResource() {

	}

	@Override
	protected void decrementIdlingResource() {

	}

	@Override
	public boolean executeOfflineRequest() {
		return false;
	}

	@Override
	public void handleErrorInUI() {

	}
}
