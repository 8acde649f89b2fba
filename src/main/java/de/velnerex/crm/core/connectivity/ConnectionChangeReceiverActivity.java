/*
 * Base activity that tracks network connectivity. It reads the active network once on creation and
 * keeps a broadcast receiver registered only between onResume and onPause. handleNetworkConnection
 * caches the NetworkInfo and a connected flag, which getNetworkInfo and isConnected expose, and
 * forwards the info to the shared DefaultObservable. The receiver object is created in onCreate
 * and dropped in onDestroy.
 */
package de.velnerex.crm.core.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import de.velnerex.crm.module.entity.field.DefaultObservable;

public class ConnectionChangeReceiverActivity extends AppCompatActivity {

    public static final String INTENT_ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    @SuppressWarnings("FieldCanBeLocal")
    private ConnectionChangeReceiver connectionReceiver;
    private NetworkInfo mActiveNetInfo;
    private boolean mConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionReceiver = new ConnectionChangeReceiver();
        // Seeds the cached state before any broadcast arrives, so isConnected already has a value
        // right after creation.
        checkNetworkConnection();
        Log.d(getClass().getName(), "#onCreate()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so no broadcasts are handled while the
        // activity is in the background. The pairing must be kept, because unregisterReceiver
        // throws for a receiver that is not registered.
        registerReceiver(connectionReceiver, new IntentFilter(INTENT_ACTION_CONNECTIVITY_CHANGE));
        Log.d(getClass().getName(), "#onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "#onStart()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectionReceiver);
        Log.d(getClass().getName(), "#onPause()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass().getName(), "#onSavedInstanceState()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(getClass().getName(), "#onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectionReceiver = null;
        Log.d(getClass().getName(), "#onDestroy()");
    }

    private void checkNetworkConnection() {
        ConnectivityManager conMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and
        // handleNetworkConnection accepts that.
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        handleNetworkConnection(networkInfo);
    }

    protected void handleNetworkConnection(NetworkInfo networkInfo) {
        mActiveNetInfo = networkInfo;

        // Null counts as disconnected, while a network that is still connecting already counts as
        // connected.
        mConnected = mActiveNetInfo != null && mActiveNetInfo.isConnectedOrConnecting();
        // The raw info, possibly null, is passed on unchanged.
        DefaultObservable.getInstance().handleConnectionChanged(networkInfo);
    }

    public NetworkInfo getNetworkInfo() {
        return mActiveNetInfo;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
