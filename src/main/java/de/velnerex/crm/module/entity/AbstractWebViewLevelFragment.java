/*
 * Base for level fragments that host a WebView. The view is inflated from the subclass's layout,
 * and the WebView is found by the subclass's id and set up through WebViewHelper. After the
 * activity is created, the last URL is restored and handleWebView is called with an offline flag
 * that is the negation of the activity's connection state. Every later offline toggle calls
 * handleWebView again, so subclasses react to both cases in one place.
 */
package de.velnerex.crm.module.entity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.WebViewHelper;

public abstract class AbstractWebViewLevelFragment extends AbstractFabLevelFragment {
    protected WebView mWebView;
    /**
     * Saved and restored under "webview_url"; subclasses keep it current. It may be null, which is
     * then stored as such.
     */
    protected String mWebViewUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        mWebView = rootView.findViewById(getWebViewResourceID());
        WebViewHelper.initWebView(mWebView, getActivity(), getRetainedVO().mCursorMainFragment, false, true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the superclass tears the view down, while getView still
        // returns it.
        Utilities.hideKeyBoardFrom(getContext(), getView());
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mWebViewUrl = savedInstanceState.getString("webview_url"); //$NON-NLS-1$
        }

        // The hosting activity must be a ConnectionChangeReceiverActivity, or this cast throws
        // ClassCastException. When the activity is not connected, the fragment counts as offline.
        ConnectionChangeReceiverActivity activity = (ConnectionChangeReceiverActivity) getActivity();
        handleWebView(!activity.isConnected());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("webview_url", mWebViewUrl); //$NON-NLS-1$
    }

    @Override
    protected void setOfflineEnabled(boolean isOfflineEnabled) {
        super.setOfflineEnabled(isOfflineEnabled);
        this.handleWebView(isOfflineEnabled);
    }

    protected abstract void handleWebView(boolean isOfflineEnabled);

    @IdRes
    public abstract int getWebViewResourceID();
}
