/*
 * Tests what happens when the user acts on a task notification while the main screen runs. Both
 * the content tap and an action button lead to a started CursorMainActivity intent, which the test
 * hands to the running activity. The push helpers, the REMINDER JSON and the notification lookup
 * come from PushNotificationJobTest, so the notification for T-200 exists before any intent is
 * sent.
 */
package de.velnerex.crm.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;

/** Acting from a task notification, through TaskNotificationReceiver into the running main screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionJobTest {

    @Test
    public void tappingTheNotificationOpensTheTaskRecord() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
        // REMINDER is formatted with isRead false, so the push displays a notification.
        PushNotificationJobTest.push(String.format(PushNotificationJobTest.REMINDER, false));
        Notification notification = PushNotificationJobTest.notification("T-200");
        // The tab count is read only once the cockpit is up, so exactly one added tab can be
        // detected later.
        AppTestSupport.waitUntil("the cockpit is open", () -> mainFragment.mLevelContainerPagerAdapter.getCount() > 0);
        int tabs = mainFragment.mLevelContainerPagerAdapter.getCount();

        // Sending the content intent is expected to start CursorMainActivity and cancel the
        // notification posted under the task id's hash. It is also expected to broadcast
        // ACTION_CLOSE_SYSTEM_DIALOGS, which closes the notification shade.
        notification.contentIntent.send();
        Intent open = AppTestSupport.startedActivity(CursorMainActivity.class);
        assertNull(shadowOf(PushNotificationJobTest.manager()).getNotification("T-200".hashCode()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(sent.getAction())));

        // The started intent is only recorded, so deliverNewIntent passes it to the running
        // activity as a new intent.
        AppTestSupport.deliverNewIntent(main, open);
        AppTestSupport.waitUntil("the reminded activity opens in a new tab", () -> mainFragment.mLevelContainerPagerAdapter.getCount() == tabs + 1);
        // The opened record is recognised by its type label "Phone call" and the name "Anna
        // Admin".
        AppTestSupport.waitUntil("the activity's record shows", () -> AppTestSupport.shows(main, "Phone call") && AppTestSupport.shows(main, "Anna Admin"));
    }

    @Test
    public void anActionButtonRunsThatActionOnTheServer() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        PushNotificationJobTest.push(String.format(PushNotificationJobTest.REMINDER, false));
        Notification notification = PushNotificationJobTest.notification("T-200");
        // Index 1 of the actions is "Remind later", matching the button order that
        // PushNotificationJobTest asserts.
        assertEquals("Remind later", notification.actions[1].title.toString());

        notification.actions[1].actionIntent.send();
        Intent open = AppTestSupport.startedActivity(CursorMainActivity.class);
        // The action button's intent carries the button title as its intent action, which tells
        // the activity which action to run.
        assertEquals("Remind later", open.getAction());
        AppTestSupport.deliverNewIntent(main, open);

        // the server's task list for this session reports the reminders as changed, with T-200 due later
        String[] reminders = new String[1];
        // Polls the server's REMIND_ACTIVITY task list until it still holds T-200 but no longer
        // the earlier due timestamp. An IOException from askServer fails the test as an
        // AssertionError.
        AppTestSupport.waitUntil("the server moved the reminder", () -> {
            try {
                reminders[0] = AppTestSupport.askServer("tasklist/v1/tasklist/REMIND_ACTIVITY");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return reminders[0].contains("\"T-200\"") && !reminders[0].contains("2024-05-06T09:45");
        });
    }
}
