/*
 * Runs at process start: it turns on Crashlytics collection, initializes Stetho and creates the
 * DatabaseManager singleton, which must exist before DatabaseManager.getInstance is called.
 */
package de.velnerex.crm.core.persistence;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CursorApplication extends Application
{
  @Override
  public void onCreate ()
  {
    super.onCreate();
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    Stetho.initializeWithDefaults(this);
    DatabaseManager.initializeInstance(getApplicationContext());
  }
}
