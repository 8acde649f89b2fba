package de.velnerex.crm.module.bpm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.view.CustomTextView;
import stub.server.CrmStubServer;

/** E1-E4, E6: the task inbox against the stand-in's task list, each job from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskInboxJobTest {

    @Test
    public void theInboxOpensAndIsFilteredSearchedAndSorted() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(task("NOTIFICATION", "E1-1", "E1 Alpha changed", "2024-06-01T10:00:00+0200", "{\"isAvailable\":true}"));
        server.addTask(task("NEWS", "E1-2", "E1 Beta news", "2024-06-03T10:00:00+0200", "{\"isAvailable\":true}"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        CursorMainFragment mainFragment = mainFragment(main);
        AppTestSupport.waitUntil("the badge counts the unread tasks", () -> badge(mainFragment).isShown());

        mainFragment.mMenuItemInbox.getActionView().performClick();
        AppTestSupport.waitUntil("the inbox lists the tasks", () -> titles(main).containsAll(Arrays.asList("E1 Alpha changed", "E1 Beta news")));

        chip(main, TaskType.NEWS).performClick();
        AppTestSupport.waitUntil("only news are listed", () -> titles(main).contains("E1 Beta news") && !titles(main).contains("E1 Alpha changed"));
        chip(main, TaskType.ALL).performClick();

        searchField(mainFragment).setText("alpha");
        AppTestSupport.waitUntil("the search keeps Alpha", () -> titles(main).equals(Arrays.asList("E1 Alpha changed")));
        searchField(mainFragment).setText("E1");
        AppTestSupport.waitUntil("both are back", () -> titles(main).size() == 2);

        List<String> before = titles(main);
        AppTestSupport.fragment(main, CursorMainFragment.TASK_LIST_FRAGMENT_TAG).getView().findViewById(R.id.fab_main).performClick();
        AppTestSupport.waitUntil("the order is reversed", () -> titles(main).get(0).equals(before.get(1)));
        assertEquals(before.get(0), titles(main).get(1));
    }

    static String task(String type, String id, String title, String date, String metaInfo) {
        return "{\"taskType\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"" + id
                + "\",\"assignee\":\"ADM\",\"date\":\"" + date + "\",\"metaInfo\":" + metaInfo + "}";
    }

    static CursorMainFragment mainFragment(CursorMainActivity main) {
        return (CursorMainFragment) AppTestSupport.fragment(main, CursorMainFragment.class.getName());
    }

    static TextView badge(CursorMainFragment mainFragment) {
        View inbox = mainFragment.mMenuItemInbox == null ? null : mainFragment.mMenuItemInbox.getActionView();
        return inbox == null ? new TextView(mainFragment.getContext()) : inbox.findViewById(R.id.textView_menuItemCount);
    }

    static EditText searchField(CursorMainFragment mainFragment) {
        return ((CustomTextView) mainFragment.mMenuItemInbox.getActionView().findViewById(R.id.search_textfield)).getEditText();
    }

    static View chip(CursorMainActivity main, TaskType type) {
        HorizontalGridView chips = main.findViewById(R.id.grid_view_tasklist_filter);
        int position = TaskType.getStringValues(false).indexOf(type.name());
        chips.scrollToPosition(position);
        AppTestSupport.waitUntil("the chip is laid out", () -> chips.findViewHolderForAdapterPosition(position) != null);
        return chips.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the inbox rows on the screen, in their order. */
    static List<String> titles(CursorMainActivity main) {
        List<String> titles = new ArrayList<>();
        View list = main.findViewById(R.id.grid_view_tasklist_filter) == null ? null
                : ((View) main.findViewById(R.id.grid_view_tasklist_filter).getParent()).findViewById(R.id.listView_list);
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.textView_item)).getText().toString());
            }
        }
        return titles;
    }
}
