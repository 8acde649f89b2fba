// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location, needs Play
// services). Positions come from the device's android.location.LocationManager; the tasks are the real ones of
// play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/**
 * Positions without a client connection.
 */
public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    /**
     * The newest position the device knows (null when none). The task completes on the main thread after this call
     * returns; it fails with a SecurityException when the location permission is missing.
     */
    public Task<Location> getLastLocation() {
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(DeviceLocation.lastLocation(mContext));
                } catch (SecurityException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Each position is handed to the callback on the looper's thread until {@link #removeLocationUpdates} is called.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        try {
            DeviceLocation.register(mContext, callback, request, looper, new DeviceLocation.Sink() {
                @Override
                public void deliver(Location location) {
                    callback.onLocationResult(new LocationResult(java.util.Collections.singletonList(location)));
                }
            });
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        DeviceLocation.unregister(mContext, callback);
        return Tasks.forResult(null);
    }
}
