/*
 * Opens the infoboard cockpit and checks that its WebView loads the server's board page with
 * JavaScript enabled and the InfoboardMessage interface attached. The page-start callback is then
 * called by hand, and the value the client injects as window.boardParams is read back from the
 * last loaded URL. That value is sent to the board page over plain HTTP, and the reply must be the
 * user's infoboard.
 */
package de.velnerex.crm.module.cockpit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;

/**
 * The infoboard cockpit loads the server's board page in its WebView and hands the page the board
 * parameters; Robolectric's WebView runs no scripts, so the page's own step (sending the parameters
 * back) is made here against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoboardCockpitJobTest {

    @Test
    public void theInfoboardLoadsTheServersBoardWithTheSession() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        WebView board = AppTestSupport.showCockpit(main, CockpitInfoboardLevelFragment.class).getView().findViewById(R.id.webview_board);
        ShadowWebView shadowBoard = shadowOf(board);
        String boardUrl = AppTestSupport.server().url() + "infoboard/board_v2";
        assertEquals(boardUrl, shadowBoard.getLastLoadedUrl());
        assertTrue(board.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowBoard.getJavascriptInterface("InfoboardMessage"));

        // The client injects the board parameters when a page starts, so the last loaded URL
        // afterwards holds the script that sets them.
        shadowBoard.getWebViewClient().onPageStarted(board, boardUrl, null);
        // The group captures the quoted parameter value up to its first closing quote.
        Matcher injected = Pattern.compile("window.boardParams = \"([^\"]+)\"").matcher(shadowBoard.getLastLoadedUrl());
        assertTrue(injected.find());

        // The value is URL-encoded so it survives as a single query parameter.
        HttpURLConnection page = (HttpURLConnection) new URL(boardUrl + "?params="
                + URLEncoder.encode(injected.group(1), "UTF-8")).openConnection();
        assertEquals(200, page.getResponseCode());
        String html = read(page.getInputStream());
        assertTrue(html, html.contains("Infoboard Anna Admin"));
        assertTrue(html, html.contains("New price list from June"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole stream before decoding, so a multi-byte character split across reads is
        // still decoded correctly as UTF-8.
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
