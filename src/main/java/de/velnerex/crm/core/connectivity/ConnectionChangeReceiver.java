package de.velnerex.crm.core.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * Receives the connectivity changes while a ConnectionChangeReceiverActivity is in the
 * foreground and hands the current network state to that activity.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver is registered by the activity itself, so the context is that activity.
        if (!(context instanceof ConnectionChangeReceiverActivity)
                || !ConnectionChangeReceiverActivity.INTENT_ACTION_CONNECTIVITY_CHANGE.equals(intent.getAction())) {
            return;
        }
        // getActiveNetworkInfo below returns null when no network is active; the activity receives
        // that null as it is.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.d(getClass().getName(), "#onReceive() " + intent.getAction());
        ((ConnectionChangeReceiverActivity) context).handleNetworkConnection(conMgr.getActiveNetworkInfo());
    }
}
