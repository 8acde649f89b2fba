// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, needs an initialised
// FirebaseApp and Google's servers). Keeps its switch and user id; crashes are written to the log, nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting of the application: while collection is on, an uncaught exception is logged with the user id
 * before the previous handler of uncaught exceptions gets it.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics sInstance;

    /**
     * Off until set, unlike the library, where collection is on by default and the switch is kept
     * across runs of the app.
     */
    private volatile boolean mCollectionEnabled;
    private volatile String mUserId;
    private boolean mHandlerInstalled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        if (enabled && !mHandlerInstalled) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (mCollectionEnabled) {
                        Log.e(TAG, "Crash in thread " + thread.getName() + " (user " + mUserId + ")", throwable);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
            mHandlerInstalled = true;
        }
    }

    /**
     * The user id that crash records name.
     */
    public void setUserId(String identifier) {
        mUserId = identifier;
    }

    /**
     * The user id set last, as the crash records of the console show it.
     */
    public String getUserId() {
        return mUserId;
    }
}
