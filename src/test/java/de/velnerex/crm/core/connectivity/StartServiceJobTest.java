/*
 * Checks that removing the app's task from the recent list, delivered to the running StartService,
 * turns off the login-mode preference, closes the shared offline database and stops the service.
 * Opening the main screen starts the service. The test then builds that same service from the
 * captured intent and opens the database, so that closing it can be observed.
 */
package de.velnerex.crm.core.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.module.session.LoginActivity;

/** Swiping the app away from the recent tasks cleans up, so that a notification tap logs in first. */
@RunWith(RobolectricTestRunner.class)
public class StartServiceJobTest {

    @Test
    public void swipingTheAppAwayClosesTheDatabaseAndLeavesLoginMode() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // getNextStartedService takes the first recorded service start, so StartService must be
        // the first service the main screen starts for this check to hold.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StartService.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("appIsInLoginMode", false));
        StartService service = Robolectric.buildService(StartService.class, started).create().startCommand(0, 1).get();
        // The database is opened here so that the later isOpen check shows onTaskRemoved closed
        // it, not that it was never open.
        DatabaseManager.getInstance().openDatabase();

        service.onTaskRemoved(main.getIntent());

        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("appIsInLoginMode", true));
        assertFalse(DatabaseManager.getInstance().isOpen());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the cleanup, a broadcast to TaskNotificationReceiver is expected to lead to
        // LoginActivity, which startedActivity looks up. Its returned intent is not used.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), TaskNotificationReceiver.class));
        AppTestSupport.startedActivity(LoginActivity.class);
    }
}
