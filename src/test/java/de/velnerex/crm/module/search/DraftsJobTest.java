package de.velnerex.crm.module.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;

/** C10: an edit saved offline is kept as draft and sent to the server when the user goes online again. */
@RunWith(RobolectricTestRunner.class)
public class DraftsJobTest {

    private static final String EDITED = "Visit at Schneider Logistik, sent from a draft";

    @Test
    public void anOfflineEditIsKeptAsDraftAndSentWhenOnlineAgain() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        AppTestSupport.waitUntil("both cockpits are open", () -> AppTestSupport.mainFragment(main).mTabLayout.getTabCount() == 2);
        AppTestSupport.mainFragment(main).mTabLayout.getTabAt(0).select();
        AppTestSupport.waitUntil("the classic cockpit is shown", () -> AppTestSupport.currentLevel(main) instanceof AbstractListLevelFragment);
        AppTestSupport.tapRow(((AbstractListLevelFragment<?>) AppTestSupport.currentLevel(main)).mRecyclerView, "Visit at Schneider Logistik");
        AppTestSupport.waitUntil("the activity opens", () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment
                && editTextShowing(AppTestSupport.currentLevel(main).getView(), "Visit at Schneider Logistik") != null);
        DetailViewLevelFragment detail = (DetailViewLevelFragment) AppTestSupport.currentLevel(main);

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        connectionChanges(main, null);
        ((AbstractFabLevelFragment) AppTestSupport.currentContainer(main).mLevelPagerAdapter.getItem(0)).onRefresh();
        AppTestSupport.waitUntil("the app switches to offline mode", () -> AppTestSupport.mainFragment(main).mIsOfflineModeEnabled);

        editTextShowing(detail.getView(), "Visit at Schneider Logistik").setText(EDITED);
        detail.getView().findViewById(R.id.fab_main).performClick();
        AppTestSupport.waitUntil("the edit is kept as draft", () -> AppTestSupport.shows(main, "Saved as draft."));
        AppTestSupport.pickDrawerItem(main, R.id.drafts);
        AppTestSupport.waitUntil("the drafts list the edit", () -> AppTestSupport.currentLevel(main) instanceof DraftsLevelFragment
                && ((DraftsLevelFragment) AppTestSupport.currentLevel(main)).mListContentParcelables.size() == 1);
        assertEquals("1", draftsBadge(main).getText().toString());

        connectionChanges(main, online);
        AppTestSupport.waitUntil("the app offers to go online", () -> AppTestSupport.shows(main, "Reconnect"));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.waitUntil("the server stores the edit", () -> openActivities().contains(EDITED));
        AppTestSupport.waitUntil("no draft is left and the result is reported",
                () -> draftsBadge(main).getVisibility() == View.GONE && AppTestSupport.shows(main, "1 draft saved"));
    }

    /** The device's network changes; Android hands its broadcast to the receivers with the activity as context. */
    private static void connectionChanges(CursorMainActivity main, NetworkInfo networkInfo) {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
        Intent change = new Intent(ConnectionChangeReceiverActivity.INTENT_ACTION_CONNECTIVITY_CHANGE);
        for (BroadcastReceiver receiver : shadowOf(main.getApplication()).getReceiversForIntent(change)) {
            receiver.onReceive(main, change);
        }
    }

    private static TextView draftsBadge(CursorMainActivity main) {
        return AppTestSupport.mainFragment(main).mNavigationView.getMenu().findItem(R.id.drafts).getActionView()
                .findViewById(R.id.textView_menuItemCount);
    }

    private static String openActivities() {
        try {
            return AppTestSupport.askServer("workspace/v1/search", "{\"query\":{\"_type\":\"PLAINKEY\",\"plainkey\":\"ACT_MY_OPEN\"}}");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static EditText editTextShowing(View view, String text) {
        if (view instanceof EditText && ((EditText) view).getText().toString().equals(text)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
