/*
 * Checks the offline draft cycle for activities. The shared helper opens an activity from the
 * classic cockpit, cuts the network, forces offline mode with a refresh and saves a new subject,
 * which becomes a draft; it returns the lost network. One test restores that network, accepts the
 * reconnect offer and sees the draft sent. The other changes the record on the server first, so
 * the draft is refused, kept and then deleted by hand. The drawer's drafts badge is read through a
 * helper and shows the draft count, or is hidden when none is left.
 */
package de.velnerex.crm.module.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.module.cockpit.CockpitClassicLevelFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import stub.server.CrmStubServer;

/** An edit saved offline is kept as draft and sent to the server when the user goes online again. */
@RunWith(RobolectricTestRunner.class)
public class DraftsJobTest {

    /**
     * Shared by the edit and the server check, so both compare the exact same text.
     */
    private static final String EDITED = "Visit at Schneider Logistik, sent from a draft";

    @Test
    public void anOfflineEditIsKeptAsDraftAndSentWhenOnlineAgain() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // The returned network is held until the draft has been checked, so the app stays offline
        // meanwhile.
        NetworkInfo online = saveOfflineAsDraft(main, "Visit at Schneider Logistik", EDITED);
        AppTestSupport.pickDrawerItem(main, R.id.drafts);
        DraftsLevelFragment drafts = AppTestSupport.waitForLevel(main, DraftsLevelFragment.class);
        AppTestSupport.waitUntil("the drafts list the edited activity", () -> AppTestSupport.shows(drafts.getView(), "Visit at Schneider Logistik"));
        assertEquals(1, drafts.mListContentParcelables.size());
        assertEquals("A-2", ((DraftParcelable) drafts.mListContentParcelables.get(0)).baseAC);
        assertEquals("1", draftsBadge(main).getText().toString());
        // The server still has the old subject, showing that the offline save never reached it.
        assertEquals("Visit at Schneider Logistik", server.stored("A-2", "Subject.Activity"));

        // Restoring the network does not send the draft by itself; the app only offers to
        // reconnect, and its snackbar action must be clicked.
        AppTestSupport.networkChanges(online, main);
        AppTestSupport.waitUntil("the app offers to go online", () -> AppTestSupport.shows(main, "RECONNECT"));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.waitUntil("the server stores the edit", () -> EDITED.equals(server.stored("A-2", "Subject.Activity")));
        // A hidden badge means the draft count is zero, and the summary message counts the drafts
        // sent.
        AppTestSupport.waitUntil("no draft is left and the result is reported",
                () -> draftsBadge(main).getVisibility() == View.GONE && AppTestSupport.shows(main, "1 draft saved"));
    }

    @Test
    public void aDraftOfARecordChangedMeanwhileOnTheServerIsRefusedKeptAndCanBeDeleted() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        NetworkInfo online = saveOfflineAsDraft(main, "Call about the spring offer", "Call about the summer offer");
        // The server-side change to another field of the same record is made while the draft
        // waits, which is what makes the server refuse it when it is sent.
        server.change("A-1", "Description.Activity", "Volumes agreed by phone.");

        AppTestSupport.networkChanges(online, main);
        AppTestSupport.waitUntil("the app offers to go online", () -> AppTestSupport.shows(main, "RECONNECT"));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.waitUntil("the refusal is reported", () -> AppTestSupport.shows(main, "1 draft could not be saved"));
        assertEquals("Call about the spring offer", server.stored("A-1", "Subject.Activity"));
        // The refused draft is kept, so the badge still counts one.
        assertEquals("1", draftsBadge(main).getText().toString());

        AppTestSupport.pickDrawerItem(main, R.id.drafts);
        DraftsLevelFragment drafts = AppTestSupport.waitForLevel(main, DraftsLevelFragment.class);
        // The long press selects the draft row matched by the shared start of both subjects and
        // opens the selection bar whose "Delete draft" entry is tapped next.
        AppTestSupport.longPressRow(drafts, "Call about");
        AppTestSupport.tapCab(drafts, "Delete draft");
        AppTestSupport.waitUntil("the refused draft is deleted", () -> drafts.mListContentParcelables.isEmpty()
                && draftsBadge(main).getVisibility() == View.GONE);
    }

    /**
     * Opens the activity from the classic cockpit, loses the network (a pull-to-refresh switches the app to offline
     * mode) and saves a new subject, which the app keeps as draft. Returns the network that was lost.
     */
    private static NetworkInfo saveOfflineAsDraft(CursorMainActivity main, String subject, String newSubject) {
        // The activity is opened online, before the network is cut, so its form is loaded for
        // editing.
        CockpitClassicLevelFragment cockpit = AppTestSupport.showCockpit(main, CockpitClassicLevelFragment.class);
        AppTestSupport.tapRow(cockpit, subject);
        DetailViewLevelFragment activity = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);

        // The active network is captured before it is dropped, so the caller can restore it later.
        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        AppTestSupport.networkChanges(null, main);
        ((AbstractFabLevelFragment) cockpit).onRefresh();
        // Losing the network alone is not enough; the refresh makes the app notice it and switch
        // to offline mode, and the edit is only kept as draft once that flag is set.
        AppTestSupport.waitUntil("the app switches to offline mode", () -> AppTestSupport.mainFragment(main).mIsOfflineModeEnabled);

        AppTestSupport.type(activity, "Subject.Activity", newSubject);
        AppTestSupport.tapFab(activity, SaveEntryAction.class);
        AppTestSupport.waitUntil("the edit is kept as draft", () -> AppTestSupport.shows(main, "Saved as draft."));
        return online;
    }

    /**
     * The badge is the count text inside the drafts menu item's action view in the drawer.
     */
    private static TextView draftsBadge(CursorMainActivity main) {
        return AppTestSupport.mainFragment(main).mNavigationView.getMenu().findItem(R.id.drafts).getActionView()
                .findViewById(R.id.textView_menuItemCount);
    }
}
