/*
 * Checks what creating CursorApplication sets up. Crash reporting has installed its
 * uncaught-exception handler, and the offline database opens at version 2 with the METADATA,
 * WORKSPACE and DRAFT tables.
 */
package de.velnerex.crm.core.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the application sets up when the system creates it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobTest {

    @Test
    public void theStartSwitchesCrashReportingOnAndOpensTheOfflineDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CursorApplication);
        // crash collection on: Crashlytics now sees every uncaught exception first
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(FirebaseCrashlytics.class.getName()));

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        assertEquals(2, database.getVersion());
        // Counts which of the three names exist as tables in sqlite_master. The names are bound as
        // parameters, and a count of 3 means none is missing.
        try (Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name IN (?, ?, ?)",
                new String[]{"table", "METADATA", "WORKSPACE", "DRAFT"})) {
            assertEquals(3, tables.getCount());
        }
    }
}
