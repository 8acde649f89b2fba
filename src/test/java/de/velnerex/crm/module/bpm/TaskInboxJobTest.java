/*
 * Robolectric tests that seed tasks into CrmStubServer as JSON strings built by task(), open the
 * main screen and drive the inbox through its menu icon, filter chips, search field, sort button,
 * rows and long-touch action menu. Each check reads either the rows the inbox shows or the
 * server's copy of a task afterwards, and each expectation on the screen is wrapped in
 * AppTestSupport.waitUntil with a description. The view helpers look the inbox up again on every
 * call and return empty lists while it is closed. TaskListObservable is a singleton shared across
 * tests, so its observers are cleared before each one.
 */
package de.velnerex.crm.module.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.notification.PushNotificationService;
import de.velnerex.crm.module.view.CustomTextView;
import stub.server.CrmStubServer;

/** The task inbox against the stand-in's task list, each job from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskInboxJobTest {

    /**
     * metaInfo that marks a task as available; the report task in the last test passes "{}"
     * instead and so gets the not-available popup.
     */
    private static final String AVAILABLE = "{\"isAvailable\":true}";

    /** Screens of earlier tests in this JVM still observe the task list; a new app process has none. */
    @Before
    public void forgetEarlierScreens() {
        TaskListObservable.getInstance().deleteObservers();
    }

    @Test
    public void theInboxOpensAndIsFilteredSearchedAndSorted() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        // Alpha is dated four minutes back and Beta two, so the two rows have distinct dates and
        // the reversal in the sort step is visible.
        server.addTask(task("NOTIFICATION", "E1-1", "E1 Alpha changed", 4, AVAILABLE));
        server.addTask(task("NEWS", "E1-2", "E1 Beta news", 2, AVAILABLE));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = openInbox(main, "E1 Alpha changed", "E1 Beta news");

        chip(main, TaskType.NEWS).performClick();
        // Both conditions are checked, because rows of the unfiltered list may still be on screen
        // for a moment after the tap.
        AppTestSupport.waitUntil("only news are listed", () -> titles(main).contains("E1 Beta news") && !titles(main).contains("E1 Alpha changed"));
        // Back to all types, so that the search steps below see both tasks.
        chip(main, TaskType.ALL).performClick();

        // The query is lower case while the title is not, and the expected list is exact, so the
        // search must ignore case and must drop Beta.
        searchField(mainFragment).setText("alpha");
        AppTestSupport.waitUntil("the search keeps Alpha", () -> titles(main).equals(Arrays.asList("E1 Alpha changed")));
        // The trailing space keeps both E1 titles and excludes tasks that other tests left on the
        // server under E2, E3 and so on.
        searchField(mainFragment).setText("E1 ");
        AppTestSupport.waitUntil("both are back", () -> titles(main).size() == 2);

        // With exactly two rows, reversing swaps them, so the first title must move to second
        // place and the second to first; both are checked.
        List<String> before = titles(main);
        inbox(main).getView().findViewById(R.id.fab_main).performClick();
        AppTestSupport.waitUntil("the order is reversed", () -> titles(main).get(0).equals(before.get(1)));
        assertEquals(before.get(0), titles(main).get(1));
    }

    @Test
    public void aTaskWithoutADateIsListedAmongDatedOnes() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(task("NEWS", "N-dated", "News with a date", 2, AVAILABLE));
        // Written by hand because task() always adds a date; this JSON has no "date" key, and the
        // test passes once the inbox lists it beside the dated one.
        server.addTask("{\"taskType\":\"NEWS\",\"id\":\"N-undated\",\"title\":\"News without a date\",\"description\":\"N-undated\","
                + "\"assignee\":\"ADM\",\"metaInfo\":" + AVAILABLE + "}");
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // The common prefix of the two titles is "News with", which is what openInbox types into
        // the search field.
        openInbox(main, "News with a date", "News without a date");
    }

    @Test
    public void aPushRefreshesTheInboxAndItsBadge() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = mainFragment(main);
        AppTestSupport.waitUntil("the badge shows", () -> badge(mainFragment).isShown());
        // The count is read first and the expectation below is relative, because tasks from
        // earlier tests may already be counted.
        int unread = Integer.parseInt(badge(mainFragment).getText().toString());

        // The task is on the server before the push arrives, so a reload of the task list
        // triggered by the push can find it.
        server.addTask(task("NEWS", "E2-2", "E2 Second news", 3, AVAILABLE));
        push(task("NEWS", "E2-2", "E2 Second news", 3, AVAILABLE));

        // Exactly one more than before; a second increment or none at all both fail the wait.
        AppTestSupport.waitUntil("the badge counts one more", () -> badge(mainFragment).getText().toString().equals(String.valueOf(unread + 1)));
        openInbox(main, "E2 Second news");
    }

    @Test
    public void withoutNotificationsTheAppQueriesTheTaskListByItself() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Disables notifications for the whole app through the Robolectric shadow of the
        // NotificationManager.
        shadowOf(notifications).setNotificationsEnabled(false);
        try {
            CursorMainActivity main = AppTestSupport.openMainScreen();
            // Waiting for the first answer means the app's own querying has started before the new
            // task exists on the server.
            AppTestSupport.waitUntil("the first query is answered", () -> badge(mainFragment(main)).isShown());
            // No push is sent for this task, so the row can appear only through a later query the
            // app makes by itself.
            server.addTask(task("NEWS", "E2-3", "E2 Polled news", 1, AVAILABLE));
            openInbox(main, "E2 Polled news");
        } finally {
            // the next query sees notifications on again and ends the loop
            shadowOf(notifications).setNotificationsEnabled(true);
        }
    }

    @Test
    public void aNotificationOpensItsRecordAndIsMarkedReadThenDismissed() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(task("NOTIFICATION", "E3-1", "E3 Customer changed", 3,
                "{\"isAvailable\":true,\"entity\":\"Customer\",\"targetPk\":\"C-2\"}"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = openInbox(main, "E3 Customer changed");

        // A tap on a notification row does two things that are checked separately: the server's
        // copy gets isRead set, and the customer record with key C-2 opens.
        row(main, "E3 Customer changed").performClick();
        AppTestSupport.waitUntil("the server marks it read", () -> server.task("E3-1").path("isRead").asBoolean());
        AppTestSupport.waitUntil("the customer opens", () -> AppTestSupport.shows(main, "Schneider Logistik AG"));

        // Opening the record may have left the inbox; openInbox taps the icon again only if the
        // inbox fragment is gone, then filters again.
        openInbox(main, "E3 Customer changed");
        row(main, "E3 Customer changed").performLongClick();
        cab(main, R.string.taskListView_action_notification_done).performClick();
        // server.task returns null once the server no longer holds the task.
        AppTestSupport.waitUntil("the server removes it", () -> server.task("E3-1") == null);
    }

    @Test
    public void aReminderIsDoneOrPostponed() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        // Both reminders share one metaInfo pointing at the same activity record.
        String activity = "{\"isAvailable\":true,\"targetEntity\":\"Activity\",\"targetPk\":\"A-1\"}";
        server.addTask(task("REMIND_ACTIVITY", "E4-1", "E4 Call Weber", 3, activity));
        server.addTask(task("REMIND_ACTIVITY", "E4-2", "E4 Visit Schneider", 2, activity));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        openInbox(main, "E4 Call Weber", "E4 Visit Schneider");

        row(main, "E4 Call Weber").performLongClick();
        // The exact list of four action titles, in menu order, that a reminder's long touch
        // offers.
        assertEquals(Arrays.asList("Open", "Done", "Remind later", "Mark as read"), cabTitles(main));
        cab(main, R.string.taskListView_action_activity_done).performClick();
        AppTestSupport.waitUntil("the server marks it done", () -> server.task("E4-1") == null);

        // The date is captured before postponing, so the wait below can detect that it changed.
        String reminderDate = server.task("E4-2").path("date").asText();
        row(main, "E4 Visit Schneider").performLongClick();
        cab(main, R.string.taskListView_action_remindLater).performClick();
        AppTestSupport.waitUntil("the server moves the reminder", () -> !server.task("E4-2").path("date").asText().equals(reminderDate));
        // Postponing moves the reminder but must not mark it as read.
        assertFalse(server.task("E4-2").path("isRead").asBoolean());
    }

    @Test
    public void aMissedCallIsReturnedOrDiscardedAndAJobIsNotAvailable() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(task("CTI_CALL", "E6-1", "E6 Missed call Weber", 3,
                "{\"isAvailable\":true,\"ctiNumber\":\"+49 721 555\"}"));
        server.addTask(task("REPORT", "E6-2", "E6 Monthly report", 2, "{}"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        openInbox(main, "E6 Missed call Weber", "E6 Monthly report");

        row(main, "E6 Missed call Weber").performClick();
        // getNextStartedActivity takes the next intent off the shadow's queue, so each poll sees a
        // newer start, or null until the dialler has been started.
        AppTestSupport.waitUntil("the dialler starts", () -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            // For a dial intent the phone number is the part of the data URI after its scheme,
            // compared here with the ctiNumber from metaInfo.
            return started != null && Intent.ACTION_DIAL.equals(started.getAction())
                    && "+49 721 555".equals(started.getData().getSchemeSpecificPart());
        });

        row(main, "E6 Missed call Weber").performLongClick();
        cab(main, R.string.discard).performClick();
        AppTestSupport.waitUntil("the server removes the call", () -> server.task("E6-1") == null);

        row(main, "E6 Monthly report").performClick();
        // getLatestDialog is null until some dialog has been shown; dialogMessage turns a dialog
        // without the standard message view into an empty string, which never equals the expected
        // text.
        AppTestSupport.waitUntil("the popup says the entry is not available", () -> ShadowDialog.getLatestDialog() != null
                && dialogMessage(ShadowDialog.getLatestDialog()).equals(main.getString(R.string.taskList_entryNotAvailable)));
    }

    /** A task of admin's, dated some minutes ago, so that it is among the newest, which the inbox lists first. */
    static String task(String type, String id, String title, int minutesAgo, String metaInfo) {
        // Values are concatenated without escaping, so titles and ids must not contain quotes or
        // backslashes; metaInfo is inserted as raw JSON, and the description repeats the id.
        return "{\"taskType\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"" + id
                + "\",\"assignee\":\"ADM\",\"date\":\"" + date(minutesAgo) + "\",\"metaInfo\":" + metaInfo + "}";
    }

    static String date(int minutesAgo) {
        // The offset is taken in milliseconds as a long, so minutesAgo 4 gives a time 240000 ms
        // before now; Locale.ROOT keeps the digits plain, and the Z pattern writes the zone as a
        // numeric offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
    }

    /** A push message about the task arrives as Firebase hands it to the app's messaging service. */
    static void push(String taskJson) {
        // All extras are strings: the sender, the task JSON under "map" and a count of "1".
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "crm").putExtra("map", taskJson).putExtra("count", "1");
        // create() followed by startCommand hands the intent to the service's onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(PushNotificationService.class, push).create().startCommand(0, 1);
    }

    static CursorMainFragment mainFragment(CursorMainActivity main) {
        // The main fragment is registered under its class name as the fragment tag.
        return (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
    }

    /**
     * Taps the inbox icon once the task list has loaded, types what the given titles begin with into its search
     * field (the inbox lists the tasks of earlier tests too) and waits until it lists them.
     */
    static CursorMainFragment openInbox(CursorMainActivity main, String... titles) {
        CursorMainFragment mainFragment = mainFragment(main);
        // The icon is tapped only when the inbox is not already open, since a second tap on an
        // open inbox is not wanted here.
        if (inbox(main) == null) {
            // A shown badge is taken as the sign that the task list has loaded and the icon is
            // ready to be tapped.
            AppTestSupport.waitUntil("the inbox icon shows the badge", () -> badge(mainFragment).isShown());
            mainFragment.mMenuItemInbox.getActionView().performClick();
        }
        // With no titles the inbox is only opened, and the final wait passes at once because an
        // empty list is contained in any list.
        if (titles.length > 0) {
            AppTestSupport.waitUntil("the inbox is open", () -> inbox(main) != null && inbox(main).isResumed());
            // Shortens the first title until every title starts with it, giving their longest
            // common prefix; for "News with a date" and "News without a date" that is "News with".
            // One title keeps its full text, and the loop always ends because the empty string is
            // a prefix of every title.
            String prefix = titles[0];
            for (String title : titles) {
                while (!title.startsWith(prefix)) {
                    prefix = prefix.substring(0, prefix.length() - 1);
                }
            }
            // The search field sits in the main fragment's inbox menu action view, not in the
            // inbox fragment itself.
            searchField(mainFragment).setText(prefix);
        }
        // containsAll allows other rows to be listed as well, for instance tasks of earlier tests
        // that match the same prefix.
        AppTestSupport.waitUntil("the inbox lists the tasks", () -> titles(main).containsAll(Arrays.asList(titles)));
        return mainFragment;
    }

    static TextView badge(CursorMainFragment mainFragment) {
        View inbox = mainFragment.mMenuItemInbox == null ? null : mainFragment.mMenuItemInbox.getActionView();
        TextView badge = inbox == null ? null : inbox.findViewById(R.id.textView_menuItemCount);
        // When the menu item or its count view is missing, a detached TextView is returned instead
        // of null; its isShown() is false and its text is empty, so callers can poll without null
        // checks.
        return badge != null ? badge : new TextView(mainFragment.getContext());
    }

    static TaskListLevelFragment inbox(CursorMainActivity main) {
        // Null while the inbox is not open, which openInbox and rows rely on.
        return (TaskListLevelFragment) AppTestSupport.fragment(main, CursorMainFragment.TASK_LIST_FRAGMENT_TAG);
    }

    static EditText searchField(CursorMainFragment mainFragment) {
        // CustomTextView wraps the EditText that actually holds the query.
        return ((CustomTextView) mainFragment.mMenuItemInbox.getActionView().findViewById(R.id.search_textfield)).getEditText();
    }

    static View chip(CursorMainActivity main, TaskType type) {
        HorizontalGridView chips = inbox(main).getView().findViewById(R.id.grid_view_tasklist_filter);
        // The chip's adapter position is taken to be the type's index in
        // TaskType.getStringValues(false).
        int position = TaskType.getStringValues(false).indexOf(type.name());
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the grid is scrolled there first and the wait repeats until the holder exists.
        chips.scrollToPosition(position);
        AppTestSupport.waitUntil("the chip is laid out", () -> chips.findViewHolderForAdapterPosition(position) != null);
        return chips.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The inbox rows on the screen, in their order. */
    static List<View> rows(CursorMainActivity main) {
        // Collects only the rows currently attached to the RecyclerView, not the whole data set,
        // and stays empty while the inbox or its view does not exist yet.
        List<View> rows = new ArrayList<>();
        Fragment inbox = inbox(main);
        if (inbox != null && inbox.getView() != null) {
            RecyclerView recycler = inbox.getView().findViewById(R.id.listView_list);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }

    static List<String> titles(CursorMainActivity main) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(main)) {
            // Each row's title is read from its textView_item.
            titles.add(((TextView) row.findViewById(R.id.textView_item)).getText().toString());
        }
        return titles;
    }

    static View row(CursorMainActivity main, String title) {
        // If the title is not on screen, indexOf gives -1 and get throws, so callers use this only
        // after openInbox has waited for the title.
        return rows(main).get(titles(main).indexOf(title));
    }

    /** The actions that the long touch offers, in menu order. */
    static List<String> cabTitles(CursorMainActivity main) {
        List<String> titles = new ArrayList<>();
        // mLongTouchActionMode exists only after a long click on a row, so this must follow
        // performLongClick.
        Menu menu = inbox(main).mLongTouchActionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** The tappable view of a long-touch action. */
    static View cab(CursorMainActivity main, int title) {
        Menu menu = inbox(main).mLongTouchActionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The resource string is resolved through the activity, so the comparison uses the
            // same text the menu shows.
            if (menu.getItem(i).getTitle().toString().equals(main.getString(title))) {
                // The clickable view is the title view inside the item's action view, not the
                // MenuItem itself.
                return menu.getItem(i).getActionView().findViewById(R.id.view_title_cab);
            }
        }
        fail("no action " + main.getString(title));
        // The return is never reached, because fail throws an AssertionError.
        return null;
    }

    static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // An empty string when the dialog has no view with the standard message id.
        return message == null ? "" : message.getText().toString();
    }
}
