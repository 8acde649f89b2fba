/*
 * Sticky, unbound service whose only work is cleanup when the user removes the app's task. It
 * closes the database, disposes command chains, clears the login-mode flag and stops itself.
 */
package de.velnerex.crm.core.connectivity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.persistence.DatabaseManager;

public class StartService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so it stays
        // alive to receive onTaskRemoved.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DatabaseManager.getInstance().closeDatabase();
        CommandLogicController.getINSTANCE().disposeCommandChains();
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                .putBoolean("appIsInLoginMode", false).apply();
        Log.e(StartService.class.getName(), "STOP SERVICE # onTaskRemoved()");
        stopSelf();
    }
}
