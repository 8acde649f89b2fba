/*
 * Shows an entity's relation graph in a web view. Online, it loads a server page with the entity's
 * pk and type; offline, it loads an inline HTML page with a not-available message. While the
 * fragment is resumed it observes the shared DefaultObservable, and each update rechecks
 * reachability, shows a toast on going from connected to unreachable, and records the new state.
 * Touch events on the web view are consumed while the recorded state is disconnected.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.util.ConnectionSettings;
import de.velnerex.crm.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

public class RelationGraphLevelFragment extends AbstractWebViewLevelFragment implements Observer, View.OnTouchListener {

    /**
     * Last known reachability, starting as true. It is read by onTouch and changed only in update.
     */
    private boolean connected = true;

    /**
     * bandId is stored as a string under fragmentTag. entityName and pk become URL parameters in
     * handleWebView.
     */
    public static RelationGraphLevelFragment newInstance(int bandId, String entityName, String pk) {

        RelationGraphLevelFragment relationGraphFragment = new RelationGraphLevelFragment();

        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(bandId));
        args.putString("entityName", entityName);
        args.putString("pk", pk);

        relationGraphFragment.setArguments(args);
        return relationGraphFragment;

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_relationgraph;
    }

    @Override
    public int getWebViewResourceID() {
        return R.id.mWebView_relationgraph;
    }

    @Override
    protected void resolveActionStrategy(View rootView) {
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        // Removing the observer on pause and adding it on resume limits connection updates to the
        // time the fragment is resumed. onDestroy removes it once more; deleting an observer that
        // is not registered has no effect in java.util.Observable.
        DefaultObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {

        DefaultObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void handleWebView(boolean isOffline) {

        // The touch listener is set before branching, so onTouch can block input in both the
        // online and offline pages.
        mWebView.setOnTouchListener(this);

        if (isOffline) {
            // The offline page is built inline. The not-available text comes from string
            // resources, and a table-cell layout centres it both ways.
            mWebViewUrl = "<html lang=\"de\">" +
                    "<head>" +
                    "<title>Hello World</title>" +
                    "<style>" +
                    "html, body {" +
                    "height: 100%;" +
                    "margin: 0;" +
                    "padding: 0;" +
                    "width: 100%;" +
                    "}" +
                    "body {" +
                    "display: table;" +
                    "}" +
                    ".my-block {" +
                    "text-align: center;" +
                    "display: table-cell;" +
                    "vertical-align: middle;" +
                    "Background-color: #DODODO;" +
                    "color: #848484;" +
                    "font-family: \"Arial\";" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body>" +
                    "<div class=\"my-block\">" +
                    "<p><b>" + getResources().getString(R.string.relationGraphView_notAvailable) + "</b></p>" +
                    "</div>" +
                    "</body>" +
                    "</html>";

            // Loaded as data with the asset folder as base URL, so any relative reference in the
            // page resolves against the app's assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/", mWebViewUrl, "text/html", "UTF-8", null);

        } else {
            // Builds a relative path and query, then prefixes the server URL. For example, pk 42
            // and entity Account give
            // infoboard/relationGraph/relationGraph.html?pk=42&entityType=Account& followed by the
            // connection parameters.
            StringBuilder base = new StringBuilder("infoboard/relationGraph/relationGraph.html");

            try {
                base.append("?")
                        .append("pk").append("=").append(URLEncoder.encode(getArguments().getString("pk"), "UTF-8")).append("&")
                        .append("entityType").append("=").append(URLEncoder.encode(getArguments().getString("entityName"), "UTF-8")).append("&")
                        .append(ConnectionSettings.buildRelationGraphURLParams(getActivity()));

                mWebViewUrl = ConnectionSettings.getServerUrl(getActivity()) + base.toString();
                mWebView.loadUrl(mWebViewUrl);

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is supported on every Java platform, so this branch only logs, and the web
                // view gets no new URL.
                Log.e(getClass().getName(), "Error while trying to encode url params!", e);
            }
        }
    }

    @Override
    public String getDisplayName(Context context) {
        return getString(R.string.relationGraphView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_relationgraph_color);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        boolean isConnected = Utilities.isReachable(getActivity());
        // Only a change in reachability has an effect. Going from connected to offline shows a
        // toast, while coming back online just updates the flag silently.
        if (connected != isConnected) {
            if (connected)
                Toast.makeText(getContext(), getString(R.string.switchToOffline_message), Toast.LENGTH_SHORT).show();
            connected = isConnected;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the web view receives no touches while offline.
        return !connected;
    }
}
