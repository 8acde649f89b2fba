// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, needs Play services and Google's servers).
// The id is made on this device once and kept in SharedPreferences; the task is the real one of play-services-tasks.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The identity of this installation of the application.
 */
public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId sInstance;

    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * Reads the kept token, making and keeping one on first use, off the main thread. The listeners of the task are
     * called on the main thread; the task fails when there is no application to keep the token in.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(mExecutor, new Callable<InstanceIdResult>() {
            @Override
            public InstanceIdResult call() throws Exception {
                final String token = readOrCreateToken(currentApplication());
                return new InstanceIdResult() {
                    @Override
                    public String getToken() {
                        return token;
                    }
                };
            }
        });
    }

    /**
     * Made once as 64 hex characters from 32 random bytes and never renewed; the library's token
     * comes from Google's servers and can change.
     */
    private static synchronized String readOrCreateToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            token = hex.toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /**
     * The running application; the real library gets it from its start-up provider, which has no stand-in here.
     */
    private static Context currentApplication() throws Exception {
        Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (!(application instanceof Application)) {
            throw new IllegalStateException("No running application to keep the instance id in");
        }
        return (Application) application;
    }
}
