/*
 * Shows and removes system notifications for task-list items. createNotification makes sure the
 * high-importance channel exists on Android O and later, then posts a group summary under the
 * caller's id. It then posts the task in the same group under the hash of its id, with a broadcast
 * to TaskNotificationReceiver as the content intent and one button for each extra action.
 * removeNotification cancels the task by that same hash and clears a leftover summary. Both sides
 * rely on notification.id.hashCode() as the shared key.
 */
package de.velnerex.crm.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.connectivity.TaskNotificationReceiver;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

import java.io.Serializable;
import java.util.List;

public class NotificationHandler {
    /**
     * Group key shared by the summary and every task notification, so the system bundles them
     * together.
     */
    public static final String GROUP_KEY_TASK_LIST = "de.velnerex.crm.GROUP_KEY_TASK_LIST";

    public static void createNotification(Context context, TaskListItemParcelable notification, int taskListItems, int notificationId) {
        List<AbstractEntryAction> actionList = new TaskListActionLogicController(notification.taskType).resolveActions();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.taskListView_title);
            NotificationChannel mChannel = new NotificationChannel(
                    "cursor_channel", name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setShowBadge(false);
            manager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder grouped_notification = new NotificationCompat.Builder(context, "cursor_channel")
                .setContentText(context.getString(R.string.taskListView_title))
                .setSmallIcon(R.mipmap.ic_launcherlarge)
                .setStyle(new NotificationCompat.InboxStyle()
                        .setSummaryText(context.getString(R.string.taskListView_title))
                )
                .setGroup(GROUP_KEY_TASK_LIST)
                .setGroupSummary(true)
                .setAutoCancel(true);
        // The summary is posted under the caller's id. With a fixed id, repeated calls replace one
        // summary instead of adding more.
        manager.notify(notificationId, grouped_notification.build());

        // The content intent carries no action, which keeps it distinct from the button intents
        // built below even though they all share one request code.
        Intent intent = getNotificationIntent(context, notification);
        PendingIntent detailPendingIntent = getPendingIntentBroadcast(context, notification, intent);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "cursor_channel")
                .setSmallIcon(R.mipmap.ic_launcherlarge)
                .setContentTitle(notification.title)
                .setContentText(notification.description)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notification.description))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setGroup(GROUP_KEY_TASK_LIST)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(detailPendingIntent);

        // the first action is the default content intent, the others become notification buttons
        if (actionList != null && actionList.size() > 1) {
            AbstractEntryAction action;
            // The loop starts at 1, so with three actions, actions 1 and 2 become buttons. Each
            // button intent is told apart by its action string, which is the localized action
            // label.
            for (int i = 1, actionListSize = actionList.size(); i < actionListSize; i++) {
                action = actionList.get(i);
                Intent customIntent = getNotificationIntent(context, notification);
                customIntent.setAction(context.getString(action.getStringRes()));
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the same
                // request code and an equal intent, so the extras carry this call's task.
                PendingIntent customPendingIntent = getPendingIntentBroadcast(context, notification, customIntent);
                builder.addAction(new NotificationCompat.Action(
                        action.getDrawableRes(),
                        context.getString(action.getStringRes()),
                        customPendingIntent
                ));
            }
        }

        // Keyed by the hash of the task id, so a new push for the same task replaces its
        // notification, and removeNotification can cancel it.
        manager.notify(notification.id.hashCode(), builder.build());
    }

    public static void removeNotification(Context context, TaskListItemParcelable notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.cancel(notification.id.hashCode());
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();

            // When at most one notification is left, it is cancelled if it has no action buttons,
            // as with the summary built above. For example, a summary left over after its last
            // task is cancelled here.
            if (activeNotifications.length < 2) {
                for (StatusBarNotification activeNotification : activeNotifications) {
                    if (activeNotification.getNotification().actions == null) {
                        manager.cancel(activeNotification.getId());
                    }
                }
            }
        }
    }

    @NonNull
    private static Intent getNotificationIntent(Context context, TaskListItemParcelable notification) {
        Intent intent = new Intent(context, TaskNotificationReceiver.class);
        intent.putExtra("de.velnerex.crm.task", notification);
        // metaInfo is sent as a separate Serializable extra beside the parcelable task, so its
        // runtime type must be Serializable for the cast.
        intent.putExtra("de.velnerex.crm.task.metaInfo", (Serializable) notification.metaInfo);
        return intent;
    }

    private static PendingIntent getPendingIntentBroadcast(Context context, TaskListItemParcelable notification, Intent intent) {
        // The request code is the task id hash, so the intents of different tasks do not overwrite
        // each other.
        return PendingIntent.getBroadcast(context, notification.id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
