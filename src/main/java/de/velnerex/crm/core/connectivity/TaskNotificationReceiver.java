/*
 * Handles a tapped task notification. It chooses the main activity or the login screen from the
 * login-mode preference, cancels the notification for the task carried in the intent, and closes
 * system dialogs. It then starts the chosen activity with the original extras and action copied
 * over.
 */
package de.velnerex.crm.core.connectivity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.session.LoginActivity;

public class TaskNotificationReceiver extends BroadcastReceiver {

    public final static String DE_CURSOR_CRM_TASK           = "de.velnerex.crm.task";
    public final static String DE_CURSOR_CRM_TASK_META_INFO = "de.velnerex.crm.task.metaInfo";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean canLogin = PreferenceManager.getDefaultSharedPreferences(context)
                                            .getBoolean("appIsInLoginMode", false);
        // The flag defaults to false, so when no value is stored the login screen opens.
        Class startActivity = canLogin ? CursorMainActivity.class : LoginActivity.class;
        Intent taskIntent = new Intent(context, startActivity);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP with
        // SINGLE_TOP brings an existing instance forward and hands it the intent instead of
        // stacking a new one.
        taskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskListItemParcelable task = intent.getParcelableExtra(DE_CURSOR_CRM_TASK);

        if (task != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Uses the task id's hashCode as notification id, so only a notification posted
                // with that same id is cancelled.
                mNotificationManager.cancel(task.id.hashCode());
            }
        }

        // Closes the notification shade so the started activity is visible.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Copying extras and action lets the target activity read the task and its meta info as if
        // it had received the original intent.
        taskIntent.putExtras(intent);
        taskIntent.setAction(intent.getAction());
        context.startActivity(taskIntent);
    }
}
