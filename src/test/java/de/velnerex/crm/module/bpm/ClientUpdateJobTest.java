/*
 * Simulates server-driven client updates. Each test puts CLIENT_UPDATE tasks for ADM on the stub
 * server and sends a push through TaskInboxJobTest.push. It then waits for the app to act: opening
 * a record, the news inbox, a prefilled new form or a saved search, or showing an info message.
 * mainScreenAfterClientUpdates first waits for both default containers and the inbox badge, so the
 * updates reach a ready screen. Comparing the container count with that baseline of 2 then shows
 * whether an update added a container.
 */
package de.velnerex.crm.module.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import stub.server.CrmStubServer;

/**
 * The server drives the app: client updates that a process leaves for the user reach the app with the
 * task list that a push makes it query (QueryTaskListCommand, ClientUpdateTaskHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateJobTest {

    @Before
    public void forgetEarlierScreens() {
        // TaskListObservable is a shared singleton, so observers left by earlier tests' screens
        // are removed before they can react to this test's task lists.
        TaskListObservable.getInstance().deleteObservers();
    }

    @Test
    public void theServerOpensARecordInTheApp() throws Exception {
        CursorMainActivity main = mainScreenAfterClientUpdates("E7-1", "{\"_type\":\"OPEN_ENTITY\",\"entity\":\"Customer\",\"pks\":[\"C-1\"]}");

        AppTestSupport.waitUntil("the customer opens", () -> AppTestSupport.shows(main, "Müller Maschinenbau GmbH"));
        // Opening the record adds a third container, and the handled update task must be gone from
        // the server afterwards.
        assertEquals(3, TaskInboxJobTest.mainFragment(main).mLevelContainerPagerAdapter.getCount());
        assertEquals(null, AppTestSupport.server().task("E7-1"));
    }

    @Test
    public void theServerOpensTheInboxOnNewsAndARefreshChangesNothing() throws Exception {
        // The news task is put on the server before the main screen opens, so the inbox has an
        // entry to show.
        AppTestSupport.server().addTask(TaskInboxJobTest.task("NEWS", "E7-2n", "E7 Fresh news", 1, "{\"isAvailable\":true}"));
        // Two updates share one push. The first opens the NEWS inbox, and the second only
        // refreshes customer C-1 and must not add a container.
        CursorMainActivity main = mainScreenAfterClientUpdates("E7-2", "{\"_type\":\"OPEN_TASKLIST\",\"taskListType\":\"NEWS\"}",
                "{\"_type\":\"REFRESH_ENTITY\",\"entity\":\"Customer\",\"pks\":[\"C-1\"]}");

        AppTestSupport.waitUntil("the inbox opens", () -> TaskInboxJobTest.inbox(main) != null && TaskInboxJobTest.inbox(main).isResumed());
        assertTrue(TaskInboxJobTest.chip(main, TaskType.NEWS).isActivated());
        RecyclerView list = TaskInboxJobTest.inbox(main).getView().findViewById(R.id.listView_list);
        // The list is scrolled to the top before each read, because a RecyclerView creates views
        // only for visible rows.
        AppTestSupport.waitUntil("the inbox shows the newest news on top", () -> {
            list.scrollToPosition(0);
            return TaskInboxJobTest.titles(main).contains("E7 Fresh news");
        });
        // Still two containers: neither opening the inbox nor the refresh added one.
        assertEquals(2, TaskInboxJobTest.mainFragment(main).mLevelContainerPagerAdapter.getCount());
    }

    @Test
    public void theServerOpensAPrefilledNewRecord() throws Exception {
        // The container's values map each field to a typed value, here the customer name as a
        // String.
        CursorMainActivity main = mainScreenAfterClientUpdates("E7-3", "{\"_type\":\"NEW_ENTITY\",\"entity\":\"Customer\",\"container\":"
                + "{\"entity\":\"Customer\",\"values\":{\"Name.Customer\":{\"_type\":\"String\",\"value\":\"E7 Fresh GmbH\"}}}}");

        AppTestSupport.waitUntil("the new customer form opens with the name", () -> AppTestSupport.shows(main, "E7 Fresh GmbH"));
    }

    @Test
    public void theServerRunsASavedSearch() throws Exception {
        CursorMainActivity main = mainScreenAfterClientUpdates("E7-4", "{\"_type\":\"EXECUTE_SEARCH\",\"plainkey\":\"CUST_ACTIVE\",\"execute\":true}");

        AppTestSupport.waitUntil("the active customers are listed", () -> AppTestSupport.shows(main, "Müller Maschinenbau GmbH")
                && AppTestSupport.shows(main, "Schneider Logistik AG"));
    }

    @Test
    public void unavailableOrRefusedRecordsGiveInfoMessages() throws Exception {
        // Three refusals arrive on one screen, each with its own info string. The first is an
        // entity type that is not available, the second a type that cannot be created, and the
        // third a dependent record tied to a master through a relation.
        CursorMainActivity main = mainScreenAfterClientUpdates("E7-5", "{\"_type\":\"OPEN_ENTITY\",\"entity\":\"Vehicle\",\"pks\":[\"V-1\"]}");
        AppTestSupport.waitUntil("the info shows", () -> AppTestSupport.shows(main, main.getString(R.string.entity_notAvailable, "Vehicle")));

        clientUpdates("E7-6", "{\"_type\":\"NEW_ENTITY\",\"entity\":\"Employee\",\"container\":{\"entity\":\"Employee\",\"values\":{}}}");
        AppTestSupport.waitUntil("the info shows", () -> AppTestSupport.shows(main, main.getString(R.string.entity_notCreateable, "Employee")));

        clientUpdates("E7-7", "{\"_type\":\"NEW_ENTITY\",\"entity\":\"Activity\",\"relation\":\"CustomerActivity\",\"masterPk\":\"C-1\","
                + "\"container\":{\"entity\":\"Activity\",\"values\":{}}}");
        AppTestSupport.waitUntil("the info shows", () -> AppTestSupport.shows(main, main.getString(R.string.bpmEndInNewEntry_dependent_message)));
        // None of the three refused updates opened a container.
        assertEquals(2, TaskInboxJobTest.mainFragment(main).mLevelContainerPagerAdapter.getCount());
    }

    /** Opens the main screen; then the client updates come. */
    private static CursorMainActivity mainScreenAfterClientUpdates(String id, String... clientUpdates) throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = TaskInboxJobTest.mainFragment(main);
        // Both default containers and a shown inbox badge mark the screen as ready before any
        // update is added.
        AppTestSupport.waitUntil("the cockpit and the infoboard are open", () -> mainFragment.mLevelContainerPagerAdapter.getCount() == 2
                && TaskInboxJobTest.badge(mainFragment).isShown());
        clientUpdates(id, clientUpdates);
        return main;
    }

    /** A process leaves client updates for admin, and a push tells the app. */
    private static void clientUpdates(String id, String... clientUpdates) throws Exception {
        CrmStubServer server = AppTestSupport.server();
        // The first update gets the plain id and further ones get "-1", "-2" and so on, for
        // example "E7-2" and "E7-2-1". All are assigned to ADM.
        for (int i = 0; i < clientUpdates.length; i++) {
            server.addTask("{\"taskType\":\"CLIENT_UPDATE\",\"id\":\"" + id + (i == 0 ? "" : "-" + i) + "\",\"assignee\":\"ADM\",\"clientUpdate\":" + clientUpdates[i] + "}");
        }
        // One push with the base id and empty metaInfo is expected to make the app fetch its task
        // list, which holds every task added above.
        TaskInboxJobTest.push("{\"taskType\":\"CLIENT_UPDATE\",\"id\":\"" + id + "\",\"metaInfo\":{}}");
    }
}
