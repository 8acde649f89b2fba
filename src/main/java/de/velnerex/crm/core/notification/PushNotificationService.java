/*
 * Handles Firebase Cloud Messaging tokens and push messages. A new token is stored in default
 * shared preferences under firebaseDeviceToken. A message is mapped to a task-list item, triggers
 * a task-list refresh, and then shows or removes that task's system notification.
 */
package de.velnerex.crm.core.notification;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.velnerex.crm.module.bpm.TaskListObservable;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(PushNotificationService.class.getName(), "New device token received");
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("firebaseDeviceToken", s).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("MESSAGE_RECEIVED", remoteMessage.getFrom());
        TaskListItemParcelable taskListItem = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                remoteMessage.getData().get("map"),
                TaskListItemParcelable.class
        );
        // count must be an integer string; Integer.parseInt throws NumberFormatException for
        // anything else, including a missing key.
        int taskListItems = Integer.parseInt(remoteMessage.getData().get("count"));

        // The task list is refreshed for every message, including client-update ones that get no
        // notification.
        TaskListObservable.getInstance().updateTaskList();
        if (taskListItem.taskType != TaskType.CLIENT_UPDATE) {
            // Only unread items marked for display get a notification, with summary id 1. Any
            // other item has its existing notification removed, for example once it has been read.
            if (taskListItem.displayPushNotification && !taskListItem.isRead) {
                NotificationHandler.createNotification(getApplicationContext(), taskListItem, taskListItems, 1);
            } else {
                NotificationHandler.removeNotification(getApplicationContext(), taskListItem);
            }
        }

    }
}
