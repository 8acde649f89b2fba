/*
 * Covers the two long-text editors of a record form. A memo field's editor level replaces the text
 * and hands it back to the form, from where a save must reach the server. An HTML field's editor
 * puts a comment first, and the field's local HTML file must then show the new text, the user's
 * name and the old text in that order. Each test reaches the editor by a tap on the field, waits
 * for the editor level, edits its EditText and taps the editor's action button.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.AppendHtmlTextAction;
import de.velnerex.crm.core.level.action.AppendMemoTextAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.module.entity.field.FieldHtmlView;
import de.velnerex.crm.module.entity.field.FieldMemoView;
import stub.server.CrmStubServer;

/** A memo is replaced in its editor level and saved; an HTML text gets a comment with its header. */
@RunWith(RobolectricTestRunner.class)
public class LongTextJobTest {

    @Test
    public void aMemoIsReplacedInItsEditorAndSavedToTheServer() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-4", "Weber Bau KG");

        AppTestSupport.touch(form.getView().findViewWithTag("Notes.Customer"));
        MemoViewLevelFragment editor = AppTestSupport.waitForLevel(main, MemoViewLevelFragment.class);
        ((EditText) editor.getView().findViewById(R.id.textView_memo)).setText("Pays late.\nCall before delivery.");
        AppTestSupport.tapFab(editor, AppendMemoTextAction.class);

        form = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        FieldMemoView memo = form.getView().findViewWithTag("Notes.Customer");
        assertEquals("Pays late.\nCall before delivery.", memo.getValue().value);
        CrmStubServer server = AppTestSupport.server();
        AppTestSupport.tapFab(form, SaveEntryAction.class);
        // The save reaches the server asynchronously, so the stored value is polled until it
        // equals the new text.
        AppTestSupport.waitUntil("the server stores the memo", () -> "Pays late.\nCall before delivery."
                .equals(server.storedValue("C-4", "Notes.Customer")));
    }

    @Test
    public void aCommentIsPutBeforeTheHtmlTextWithTheUsersNameAsHeader() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "News", "N-2", "Trade fair in Hanover");

        FieldHtmlView html = form.getView().findViewWithTag("Text.News");
        // Robolectric's WebView takes no touches; the field sees the tap as it sees one over a device's WebView
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap; both go through
        // onInterceptTouchEvent, where the field watches touches over its WebView.
        html.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        html.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        HtmlViewLevelFragment editor = AppTestSupport.waitForLevel(main, HtmlViewLevelFragment.class);
        ((EditText) editor.getView().findViewById(R.id.webview_editView)).setText("Booth 7B is booked.");
        AppTestSupport.tapFab(editor, AppendHtmlTextAction.class);

        AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        // The field's URL is a file URI, so the page is read from that file rather than from the
        // WebView.
        String file = new String(Files.readAllBytes(new File(URI.create(html.getUrl())).toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* span line breaks; the pattern needs the new text first in the body, then a
        // break, the name, a double break and the record's earlier text.
        assertTrue(file, file.matches("(?s).*<body[^>]*>Booth 7B is booked\\.<br>.*Anna Admin.*<br><br>.*Our booth is in hall 7\\..*"));
    }
}
