/*
 * Drives the app from its main screen to a customer's form, taps the entity board field and
 * follows the board level that opens. The level's WebView must load the server's board page, and
 * once that page starts, the app injects a Base64 parameter string into it. The test pulls that
 * string out of the last loaded URL and checks that it names the record. It then sends the string
 * back to the stub server, as the page's script would, and expects HTML that carries the
 * customer's name.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.field.FieldEntityBoardView;
import stub.server.CrmStubServer;

/** A record's entity board field opens the board page of the server for that record. */
@RunWith(RobolectricTestRunner.class)
public class EntityBoardJobTest {

    @Test
    public void theEntityBoardFieldOpensTheRecordsBoardPage() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-2", "Schneider Logistik AG");

        AppTestSupport.touch(find(form.getView(), FieldEntityBoardView.class));
        EntityBoardPageLevelFragment board = AppTestSupport.waitForLevel(main, EntityBoardPageLevelFragment.class);
        // The WebView is found by the resource id that the level itself reports.
        WebView page = board.getView().findViewById(board.getWebViewResourceID());
        AppTestSupport.waitUntil("the board page is loaded", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(server.url() + "infoboard/board_v2", shadowOf(page).getLastLoadedUrl());

        // the page starts: the app hands it the board's parameters, which its script sends back to the server
        shadowOf(page).getWebViewClient().onPageStarted(page, server.url() + "infoboard/board_v2", null);
        // After onPageStarted, the shadow's last loaded URL holds the injected script; the group
        // captures the quoted value assigned to window.boardParams, up to the next quote.
        Matcher params = Pattern.compile("window\\.boardParams = \"([^\"]+)\"").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl(), params.find());
        // The MIME decoder skips line breaks inside the Base64 text, so a wrapped value still
        // decodes.
        assertTrue(new String(Base64.getMimeDecoder().decode(params.group(1)), StandardCharsets.UTF_8).contains("\"C-2\""));
        // Whitespace is stripped before the value goes into a query string, and URLEncoder then
        // escapes the +, / and = that Base64 text may contain.
        String boardParams = params.group(1).replaceAll("\\s", "");
        try (InputStream in = new URL(server.url() + "infoboard/board_v2?params=" + URLEncoder.encode(boardParams, "UTF-8")).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Schneider Logistik AG"));
        }
    }

    /**
     * Depth-first search that checks a view before its children and returns the first view of the
     * given type, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View, which
        // has no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
