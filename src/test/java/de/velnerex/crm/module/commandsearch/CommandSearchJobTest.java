/*
 * Opens the command search from the options menu, types a query and taps a hit in the result list,
 * which must open the record's detail level and close the search. Reopening the search must then
 * list the query in its history list, and tapping that entry must put the query back into the
 * field and show the hit again. openCommandSearch has to run before list(), which reads the search
 * fragment's view.
 */
package de.velnerex.crm.module.commandsearch;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.view.CustomTextView;

/** The command search finds records as the user types, opens a hit, and replays the query from its history. */
@RunWith(RobolectricTestRunner.class)
public class CommandSearchJobTest {

    @Test
    public void aTypedQueryFindsARecordAndIsKeptInTheHistory() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        openCommandSearch(main);
        ((CustomTextView) main.findViewById(R.id.search_textfield)).getEditText().setText("Weber Bau");

        // tapRow picks the row in the result list that shows the given text.
        AppTestSupport.tapRow(list(main, R.id.command_result_list_view), "Weber Bau KG");
        // The record must be open and the command search fragment gone; a hit that opened the
        // record but left the search open fails the wait.
        AppTestSupport.waitUntil("the hit opens that record",
                () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment && AppTestSupport.shows(main, "Karlsruhe")
                        && AppTestSupport.fragment(main, CursorMainFragment.COMMAND_SEARCH_FRAGMENT_TAG) == null);

        openCommandSearch(main);
        // The history list holds the query text, not the hit's name.
        AppTestSupport.tapRow(list(main, R.id.result_history_list_view), "Weber Bau");
        AppTestSupport.waitUntil("the history entry runs the query again",
                () -> AppTestSupport.shows(main, "Weber Bau KG") && ((EditText) ((CustomTextView) main.findViewById(R.id.search_textfield))
                        .getEditText()).getText().toString().equals("Weber Bau"));
    }

    private static void openCommandSearch(CursorMainActivity main) {
        // The search is opened through the activity's options menu item, as the user would.
        shadowOf(main).clickMenuItem(R.id.menu_open_command_search);
        // The field, the fragment and its view are all required, because list() reads lists from
        // that view.
        AppTestSupport.waitUntil("the command search is open", () -> main.findViewById(R.id.search_textfield) != null
                && AppTestSupport.fragment(main, CursorMainFragment.COMMAND_SEARCH_FRAGMENT_TAG) != null
                && AppTestSupport.fragment(main, CursorMainFragment.COMMAND_SEARCH_FRAGMENT_TAG).getView() != null);
    }

    private static RecyclerView list(CursorMainActivity main, int listId) {
        return AppTestSupport.fragment(main, CursorMainFragment.COMMAND_SEARCH_FRAGMENT_TAG).getView().findViewById(listId);
    }
}
