// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, needs Play services and
// Google's servers). A service started with a "com.google.firebase.MESSAGING_EVENT" intent hands its message to
// onMessageReceived; "com.google.firebase.messaging.NEW_TOKEN" with the extra "token" goes to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the service that receives push messages. Each intent is handled on the service's worker thread, one after
 * the other; the service stops itself when the last started one is done.
 */
public abstract class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private ExecutorService mWorker;

    @Override
    public void onCreate() {
        super.onCreate();
        mWorker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is shown for notification payloads, unlike the library, which posts
                    // them itself while the app is in the background.
                    if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
