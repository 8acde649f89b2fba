/*
 * Shows the server's infoboard page in a WebView and connects it to client update handling.
 * loadInfoboard stores the context and retained fragment in static fields, enables JavaScript and
 * installs a WebViewClient that hands the board parameters to the page when loading starts and
 * installs a JavaScript callback when loading finishes. It then registers the Java bridge and
 * loads the page. Messages the page passes to that callback reach InfoboardCallback, which
 * forwards client updates to ClientUpdateTaskHandler with the stored context and fragment; each
 * later loadInfoboard call replaces these for every callback.
 */
package de.velnerex.crm.module.infoboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.bpm.parcelable.AbstractClientUpdateTaskParcelable;
import de.velnerex.crm.module.infoboard.parcelable.InfoboardMessageParcelable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class InfoboardUtils {

    /**
     * Shared with InfoboardCallback, which has no other way to reach them; overwritten on each
     * loadInfoboard call.
     */
    private static Context          mContext;
    private static RetainedFragment mRetainedFragment;

    public static void loadInfoboard(Context context, final Parcelable infoboardParams, WebView view, RetainedFragment retainedFragment) {

        mContext = context;
        mRetainedFragment = retainedFragment;

        String url = ConnectionSettings.getServerUrl(context);
        url += "infoboard/board_v2";

        // Nothing is set up or loaded when no view is given.
        if (view != null && ! Utilities.isEmpty(url)) {

            view.getSettings().setJavaScriptEnabled(true);

            // Start time for the debug timings logged by both page callbacks.
            final long startTime = System.currentTimeMillis();

            view.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    try {
                        // Board parameters are serialised to JSON, UTF-8 encoded, and Base64
                        // encoded without padding or line breaks (a break would end the script's
                        // string), then handed to the page as window.boardParams.
                        String encodedBoardParams = Base64.encodeToString(ObjectMapperHelper.INSTANCE.getMappedJson(infoboardParams).getBytes("UTF-8"), Base64.NO_PADDING | Base64.NO_WRAP);

                        android.util.Log.d(InfoboardUtils.class.getName() + ".loadInfoboard()", "~~~~~ onPageStarted() needed time from start: " + (System.currentTimeMillis() - startTime) + " ms ~~~~~");

                        view.loadUrl("javascript:(function () {" + "window.boardParams = \"" + encodedBoardParams + "\";" + "})()");
                    }
                    catch (UnsupportedEncodingException uee) {
                        Log.e(InfoboardUtils.class.getName(), "LoadInfoboard() Error at encoding board params.");
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    long neededTime = System.currentTimeMillis() - startTime;

                    // retrieve js messages from the webView
                    view.loadUrl("javascript:window.infoboardV2ClientCallback = function(message) {InfoboardMessage.infoboardClientCallback(JSON.stringify(message));}");

                    android.util.Log.d(InfoboardUtils.class.getName() + ".loadInfoboard()", "~~~~~ onPageFinished() needed time from start: " + neededTime + " ms ~~~~~");

                    super.onPageFinished(view, url);
                }
            });

            android.util.Log.d(InfoboardUtils.class.getName() + ".loadInfoboard()", "~~~~~ Before loadUrl() ~~~~~");

            // The bridge name "InfoboardMessage" must match the object called by the JavaScript
            // installed in onPageFinished, and it is registered before the page load starts.
            view.addJavascriptInterface(new InfoboardCallback(), "InfoboardMessage");
            try {
                Thread.sleep(400);
            }
            catch (InterruptedException ie) {
                android.util.Log.e(InfoboardUtils.class.getName() + ".loadInfoboard()", "~~~~~ Error InterruptedException ~~~~~");
            }

            view.loadUrl(url);
        }
    }

    static class InfoboardCallback {

        @JavascriptInterface
        public void infoboardClientCallback(String json) {

            InfoboardMessageParcelable infoboardMessage = ObjectMapperHelper.INSTANCE.getMappedParcelable(json, InfoboardMessageParcelable.class);

            android.util.Log.d(InfoboardUtils.class.getName(), "Infoboard message callback as json: " + json);

            // Only messages whose _crmMessage is "CLIENT_UPDATE" are acted on; the single
            // clientUpdate they carry is wrapped in a one-element list for the handler, while
            // other messages are only logged.
            if ("CLIENT_UPDATE".equals(infoboardMessage._crmMessage)) {
                List<AbstractClientUpdateTaskParcelable> updateTasks = new ArrayList<>();
                updateTasks.add(infoboardMessage.clientUpdate);

                ClientUpdateTaskHandler.handleClientUpdateTask(updateTasks, mContext, mRetainedFragment);
            }
        }
    }
}
