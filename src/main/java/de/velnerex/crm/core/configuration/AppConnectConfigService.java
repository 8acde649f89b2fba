package de.velnerex.crm.core.configuration;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import de.velnerex.crm.module.session.LoginActivity;

/**
 * Receives the app configuration of a MobileIron AppConnect managed ("wrapped") app. The
 * MobileIron client on the device starts this service with the action HANDLE_CONFIG whenever the
 * configuration changes or after the app asked for it with requestConfig; the key-value pairs go
 * to LoginActivity.handleConfig, and the client is told whether they were taken.
 * Only the MobileIron client may start the service (permission com.mobileiron.CONFIG_PERMISSION,
 * see the manifest).
 */
public class AppConnectConfigService extends IntentService {

    public static final String ACTION_HANDLE_CONFIG = "com.mobileiron.HANDLE_CONFIG";
    public static final String ACTION_REQUEST_CONFIG = "com.mobileiron.REQUEST_CONFIG";

    /**
     * The extra names are shared with the client's intents and must match them exactly.
     */
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_CONFIG_APPLIED_INTENT = "configAppliedIntent";
    private static final String EXTRA_CONFIG_ERROR_INTENT = "configErrorIntent";
    private static final String EXTRA_ERROR_STRING = "errorString";
    private static final String EXTRA_PACKAGE_NAME = "packageName";

    /**
     * Set once the MobileIron client has delivered a configuration to this app.
     */
    private static volatile boolean sConfigReceived;

    public AppConnectConfigService() {
        // The name is given to the worker thread on which onHandleIntent runs.
        super(AppConnectConfigService.class.getSimpleName());
    }

    /**
     * Checks whether the app runs managed by MobileIron AppConnect: a configuration was delivered
     * already, or the MobileIron client that hands out configurations is installed (checked
     * through the login activity, the only place the app starts from).
     */
    public static boolean isAppWrapped() {
        // The flag lives only in memory and is written on the worker thread, hence volatile. After
        // a process restart, the check falls back to resolving the client.
        if (sConfigReceived) {
            return true;
        }
        Context context = LoginActivity.CONFIG_ACTIVITY;
        // Before the login activity has set CONFIG_ACTIVITY, this answers false unless a
        // configuration was received.
        return context != null && resolveConfigProvider(context) != null;
    }

    /**
     * Asks the MobileIron client for the current configuration; it answers asynchronously by
     * starting this service with HANDLE_CONFIG. Does nothing when there is no such client.
     */
    public static void requestConfig(Context context) {
        ComponentName provider = resolveConfigProvider(context);
        if (provider == null) {
            Log.w(AppConnectConfigService.class.getName(), "No MobileIron client to request the configuration from.");
            return;
        }
        Intent request = new Intent(ACTION_REQUEST_CONFIG);
        // An explicit component is required, since startService rejects implicit service intents
        // on current Android versions.
        request.setComponent(provider);
        request.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        try {
            // SecurityException when the client's service may not be started;
            // IllegalStateException when background service starts are not allowed.
            context.startService(request);
        } catch (SecurityException | IllegalStateException e) {
            Log.e(AppConnectConfigService.class.getName(), "Requesting the configuration failed.", e);
        }
    }

    /**
     * @return the service of the MobileIron client that answers configuration requests, or null
     */
    private static ComponentName resolveConfigProvider(Context context) {
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(new Intent(ACTION_REQUEST_CONFIG), 0);
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            return null;
        }
        return new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent is null when the system restarts the service without redelivering one.
        if (intent == null || !ACTION_HANDLE_CONFIG.equals(intent.getAction())) {
            return;
        }
        // Set before applying, so even a configuration that fails to apply marks the app as
        // wrapped.
        sConfigReceived = true;
        // The bundle is null as long as no configuration is set up for this app on the server.
        Bundle config = intent.getBundleExtra(EXTRA_CONFIG);
        try {
            LoginActivity.handleConfig(config);
            answer(intent.getParcelableExtra(EXTRA_CONFIG_APPLIED_INTENT), null);
        } catch (RuntimeException e) {
            Log.e(AppConnectConfigService.class.getName(), "Applying the configuration failed.", e);
            // String.valueOf turns a null message into "null", so the error extra is always sent.
            answer(intent.getParcelableExtra(EXTRA_CONFIG_ERROR_INTENT), String.valueOf(e.getMessage()));
        }
    }

    /**
     * Sends the answer intent the client put into its HANDLE_CONFIG intent.
     */
    private void answer(Parcelable answer, String errorString) {
        // Also false for null, so a missing answer intent is skipped.
        if (!(answer instanceof Intent)) {
            return;
        }
        Intent answerIntent = (Intent) answer;
        if (errorString != null) {
            answerIntent.putExtra(EXTRA_ERROR_STRING, errorString);
        }
        try {
            startService(answerIntent);
        } catch (SecurityException | IllegalStateException e) {
            Log.e(AppConnectConfigService.class.getName(), "Answering the configuration failed.", e);
        }
    }
}
