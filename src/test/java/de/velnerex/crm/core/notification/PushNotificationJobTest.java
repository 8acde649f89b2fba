/*
 * Feeds task JSON to PushNotificationService by starting it with Firebase-shaped intents, then
 * inspects the NotificationManager through Robolectric's shadow. Task notifications are looked up
 * under the task id's hashCode, and the group summary under id 1. The static helpers push, manager
 * and notification, and the REMINDER template, are reused by NotificationActionJobTest.
 */
package de.velnerex.crm.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.velnerex.crm.AppTestSupport;

/** A push message about a task reaches the messaging stand-in and becomes a system notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    /**
     * A REMIND_ACTIVITY task with push display on, targeting activity A-1. The only %s takes the
     * isRead flag, so formatting with false shows the notification and with true removes it again.
     */
    public static final String REMINDER = "{\"taskType\":\"REMIND_ACTIVITY\",\"id\":\"T-200\",\"title\":\"Call about the spring offer\","
            + "\"description\":\"Reminder\",\"displayPushNotification\":true,\"isRead\":%s,"
            + "\"metaInfo\":{\"isAvailable\":true,\"targetEntity\":\"Activity\",\"targetPk\":\"A-1\"}}";

    @Test
    public void aTaskPushShowsANotificationWithItsActions() throws Exception {
        AppTestSupport.openMainScreen();

        push(String.format(REMINDER, false));

        Notification notification = notification("T-200");
        // The notification's title and text come from the task's title and description.
        assertEquals("Call about the spring offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("de.velnerex.crm.GROUP_KEY_TASK_LIST", notification.getGroup());
        assertEquals("cursor_channel", notification.getChannelId());
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            buttons.add(action.title.toString());
        }
        // The three action buttons must appear in this order, and other tests rely on index 1
        // being "Remind later".
        assertEquals("[Done, Remind later, Mark as read]", buttons.toString());
        // The group summary is expected under notification id 1, next to the task's own
        // notification.
        assertNotNull("the group summary", shadowOf(manager()).getNotification(1));
    }

    @Test
    public void aReadTaskTakesItsNotificationAwayAndANewTokenIsKept() throws Exception {
        // The push is handled here without opening the main screen first.
        push(String.format(REMINDER, false));
        // Waits until the unread push has shown its notification, so the removal checked below is
        // a real change.
        notification("T-200");

        push(String.format(REMINDER, true));
        AppTestSupport.waitUntil("the notification is removed", () -> shadowOf(manager()).getNotification("T-200".hashCode()) == null);

        // A NEW_TOKEN intent with a "token" extra must be saved under the firebaseDeviceToken
        // preference.
        startMessagingService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-4711"));
        AppTestSupport.waitUntil("the token is kept", () -> "token-4711".equals(AppTestSupport.preference("firebaseDeviceToken")));
    }

    /** The messaging stand-in delivers a data message as Firebase does: sender, task map and count. */
    public static void push(String taskJson) {
        // The extras mirror a data message: "from" as sender, "map" holding the task JSON and
        // "count".
        startMessagingService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "4711").putExtra("map", taskJson).putExtra("count", "1"));
    }

    private static void startMessagingService(Intent intent) {
        // A new service is built for every intent. create followed by startCommand passes the
        // intent to onStartCommand, and the instance is not kept.
        Robolectric.buildService(PushNotificationService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The application's NotificationManager, whose Robolectric shadow records posted and cancelled
     * notifications.
     */
    public static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Waits until a notification posted under taskId.hashCode() exists, then returns it, so
     * callers receive a notification that is present.
     */
    public static Notification notification(String taskId) {
        AppTestSupport.waitUntil("the notification of " + taskId + " shows", () -> shadowOf(manager()).getNotification(taskId.hashCode()) != null);
        return shadowOf(manager()).getNotification(taskId.hashCode());
    }
}
