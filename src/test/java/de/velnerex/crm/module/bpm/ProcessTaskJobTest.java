/*
 * Tests process tasks from the task inbox. A BPMN task row opens a step tracker dialog with the
 * process phases and the task's options, and the answer, claim or cancel is then checked on the
 * stub server. processTask builds the task JSON with one OPTION_PANE on the variable "decision"
 * and the options yes and no. Its optionsType selects the UI: BUTTONS gives tagged buttons, LIST a
 * NumberPicker with a confirm button, and DOCUMENT only a toast. waitForDialog polls for the
 * dialog and then resets ShadowDialog, so a later wait cannot return the same dialog. texts and
 * find walk the dialog's view tree.
 */
package de.velnerex.crm.module.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import stub.server.CrmStubServer;

/** Process tasks from the inbox: the step tracker dialog, answering, claiming and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ProcessTaskJobTest {

    @Before
    public void forgetEarlierScreens() {
        // Removes observers left on the shared TaskListObservable by earlier tests' screens.
        TaskListObservable.getInstance().deleteObservers();
    }

    @Test
    public void aProcessTaskIsOpenedAndAnsweredWithAButton() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(processTask("BPMN_USER", "E5-1", "E5 Grant discount", "PI-E5-1", false, "BUTTONS"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        TaskInboxJobTest.openInbox(main, "E5 Grant discount");

        TaskInboxJobTest.row(main, "E5 Grant discount").performClick();
        AlertDialog dialog = waitForDialog();
        // The dialog must show the three phase titles, the task title and both option display
        // names.
        assertTrue(texts(dialog).containsAll(Arrays.asList("Request", "Decision", "Booked", "E5 Grant discount", "Grant", "Refuse")));
        // Each option button is tagged with the hashCode of its option id, so "yes".hashCode()
        // finds the "Grant" button.
        dialog.getWindow().getDecorView().findViewWithTag("yes".hashCode()).performClick();

        AppTestSupport.waitUntil("the server completes the task", () -> server.task("E5-1") == null);
        // Completing the task stores the chosen option id under the process variable named in the
        // task data.
        assertEquals("yes", server.processVariables("PI-E5-1").path("decision").asText());
    }

    @Test
    public void aCandidateTaskIsClaimedForEditingAndAnsweredFromTheList() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(processTask("BPMN_CANDIDATE", "E5-2", "E5 Check limit", "PI-E5-2", false, "LIST"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        TaskInboxJobTest.openInbox(main, "E5 Check limit");

        TaskInboxJobTest.row(main, "E5 Check limit").performClick();
        AlertDialog candidate = waitForDialog();
        // A candidate task first asks to be claimed, and its positive button makes ADM the
        // assignee on the server.
        candidate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the server assigns the task", () -> "ADM".equals(server.task("E5-2").path("assignee").asText()));

        // After the claim a second dialog opens, the editable one for the now-assigned task.
        AlertDialog dialog = waitForDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertTrue(picker.isEnabled());
        // The picker value is the option index, and the server receives that index, here 1, as the
        // decision.
        picker.setValue(1);
        dialog.getWindow().getDecorView().findViewById(R.id.options_button_item).performClick();
        AppTestSupport.waitUntil("the server completes the task", () -> server.task("E5-2") == null);
        assertEquals(1, server.processVariables("PI-E5-2").path("decision").asInt());
    }

    @Test
    public void aProcessIsCancelledFromItsTask() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(processTask("BPMN_USER", "E5-3", "E5 Book order", "PI-E5-3", true, "BUTTONS"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        TaskInboxJobTest.openInbox(main, "E5 Book order");

        TaskInboxJobTest.row(main, "E5 Book order").performClick();
        AlertDialog dialog = waitForDialog();
        // With isCancelAvailable true, the positive button is the cancel-process command. Pressing
        // it must make the task disappear from the server.
        assertEquals(main.getString(R.string.taskList_cancel_process), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the server cancels the process", () -> server.task("E5-3") == null);
    }

    @Test
    public void aDocumentTaskIsNotYetEditable() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        server.addTask(processTask("BPMN_USER", "E5-4", "E5 Sign contract", "PI-E5-4", false, "DOCUMENT"));
        CursorMainActivity main = AppTestSupport.openMainScreen();
        TaskInboxJobTest.openInbox(main, "E5 Sign contract");

        TaskInboxJobTest.row(main, "E5 Sign contract").performClick();
        // A DOCUMENT task opens no dialog. A toast naming the task says it is not yet editable.
        AppTestSupport.waitUntil("the toast says so", () -> main.getString(R.string.taskList_taskNotYetEditable, "E5 Sign contract")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Candidate tasks list ADM under candidates, while any other type assigns ADM directly. The
     * three phases are done, being edited and still to do. Values are concatenated without
     * escaping, so title, ids and instance must not contain quotes.
     */
    static String processTask(String type, String id, String title, String instance, boolean cancellable, String optionsType) {
        String owner = type.equals("BPMN_CANDIDATE") ? "\"candidates\":[\"ADM\"]" : "\"assignee\":\"ADM\"";
        return "{\"taskType\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"Discount\"," + owner
                + ",\"date\":\"" + TaskInboxJobTest.date(1) + "\",\"metaInfo\":{\"isAvailable\":true},\"process\":{\"processId\":\"discount\","
                + "\"instanceId\":\"" + instance + "\",\"isCancelAvailable\":" + cancellable + ",\"phases\":["
                + "{\"title\":\"Request\",\"phaseItemState\":\"BPM_PHASE_DONE_START\"},"
                + "{\"title\":\"Decision\",\"phaseItemState\":\"BPM_PHASE_EDIT\"},"
                + "{\"title\":\"Booked\",\"phaseItemState\":\"BPM_PHASE_TODO_END\"}],"
                + "\"taskData\":{\"_type\":\"OPTION_PANE\",\"message\":\"Grant it?\",\"iconType\":\"QUESTION\",\"variable\":\"decision\","
                + "\"optionsType\":\"" + optionsType + "\",\"options\":[{\"id\":\"yes\",\"displayName\":\"Grant\"},{\"id\":\"no\",\"displayName\":\"Refuse\"}]}}}";
    }

    /**
     * Polls for a showing AlertDialog that has a TextView and the stepper command view, which
     * rules out unrelated alerts. ShadowDialog.reset then clears the latest dialog, so the next
     * call waits for a new one.
     */
    private static AlertDialog waitForDialog() {
        Dialog[] shown = new Dialog[1];
        AppTestSupport.waitUntil("the process dialog shows", () -> {
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] instanceof AlertDialog && shown[0].isShowing() && find(shown[0].getWindow().getDecorView(), TextView.class) != null
                    && shown[0].getWindow().getDecorView().findViewById(R.id.stepper_command_view) != null;
        });
        ShadowDialog.reset();
        return (AlertDialog) shown[0];
    }

    /**
     * Gathers the text of every non-empty TextView in the dialog, depth first in child order.
     * Buttons count too, since Button extends TextView.
     */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Pre-order walk: the view's own text is added before its children's texts.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the first view of the given type in depth-first order, checking the view itself
     * before its children, or null if the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
