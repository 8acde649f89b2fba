package de.velnerex.crm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.velnerex.crm.core.level.CursorMainFragment;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Set-up of the app's WebViews and the html documents shown in them.
 */
public class WebViewHelper
{
    /**
     * An html tag such as "<p>", "</b>", "<br/>" or "<a href='x'>"; a '<' followed by a blank is
     * no tag, so plain text like "a < b" is not taken for html.
     */
    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");

    /**
     * Text color of an editable value (black) and of a read-only one (grey), as in the other
     * fields.
     */
    private static final String COLOR_EDITABLE = "#000000";
    private static final String COLOR_READ_ONLY = "#757575";

    /**
     * Sets up a WebView for the app's pages. Links the user follows do not load inside the view:
     * links into the CRM are opened by the app (LinkHandler, only when a main fragment is given),
     * all other links are handed to the matching app, e.g. the browser.
     *
     * @param webView            the view to set up
     * @param activity           the activity showing the view
     * @param cursorMainFragment the main fragment that opens CRM links, or null
     * @param supportZoom        whether the user may zoom the page
     * @param javaScriptEnabled  whether the page may run JavaScript
     * @return the given view
     */
    public static WebView initWebView(final WebView webView, final Activity activity,
                                      final CursorMainFragment cursorMainFragment,
                                      final boolean supportZoom, final boolean javaScriptEnabled)
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setSupportZoom(supportZoom);
        settings.setBuiltInZoomControls(supportZoom);
        // With supportZoom the user pinches; the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // the html fields are shown from files of the app's cache
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient()
        {
            // Older platform versions call this overload and newer ones call the request overload.
            // Both go through handleLink, so links behave the same everywhere.
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return handleLink(activity, cursorMainFragment, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return handleLink(activity, cursorMainFragment, request.getUrl().toString());
            }
        });
        return webView;
    }

    private static boolean handleLink(final Activity activity, final CursorMainFragment cursorMainFragment,
                                      final String url)
    {
        if (url == null || activity == null)
        {
            // False lets the WebView load the link itself; this happens only for a null url or
            // activity.
            return false;
        }
        if (LinkHandler.isCrmLink(url, activity))
        {
            if (cursorMainFragment != null)
            {
                LinkHandler.openLink(cursorMainFragment, url);
            }
            // A CRM link is consumed even without a main fragment, so the view never navigates to
            // it.
            return true;
        }
        try
        {
            // A link no app can open is only logged. True is still returned, so the page stays as
            // it is.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (ActivityNotFoundException e)
        {
            Log.w(WebViewHelper.class.getName(), "No app found for link " + url, e);
        }
        return true;
    }

    /**
     * Checks whether a text holds html markup.
     */
    public static boolean isHtml(final String text)
    {
        // find, not matches: one tag anywhere in the text makes it html.
        return text != null && HTML_TAG.matcher(text).find();
    }

    /**
     * Makes a complete html document of a value: a value that already is a document is returned
     * as it is, anything else (also null) becomes the body of a new document, whose text is black
     * for an editable value and grey for a read-only one.
     */
    public static String getHtml(final String value, final boolean isEditable)
    {
        // The test is case-insensitive and looks anywhere in the value, so a text that merely
        // holds "<html" is returned unwrapped. Locale.ROOT keeps lower-casing independent of the
        // device language.
        if (value != null && value.toLowerCase(Locale.ROOT).contains("<html"))
        {
            return value;
        }
        // A null value gives an empty body. The charset matches the view's default encoding set in
        // initWebView.
        return "<html><head>"
            + "<meta charset=\"UTF-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>body { color: " + (isEditable ? COLOR_EDITABLE : COLOR_READ_ONLY) + "; }</style>"
            + "</head><body>"
            + (value != null ? value : "")
            + "</body></html>";
    }
}
