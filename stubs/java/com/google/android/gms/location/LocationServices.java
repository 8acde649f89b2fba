// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, needs Play services).
// Positions and settings come from the device's android.location.LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Entry points of the location services.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            requireConnected(client);
            return DeviceLocation.lastLocation(client.getContext());
        }

        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            requireConnected(client);
            DeviceLocation.register(client.getContext(), listener, request, Looper.getMainLooper(), new DeviceLocation.Sink() {
                @Override
                public void deliver(Location location) {
                    // updates end with the client's connection
                    if (!client.isConnected()) {
                        // Positions keep coming from the LocationManager after a disconnect until
                        // the next one arrives here and ends the registration, whereas the real
                        // API drops the request as soon as the client disconnects.
                        DeviceLocation.unregister(client.getContext(), listener);
                        return;
                    }
                    listener.onLocationChanged(location);
                }
            });
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            requireConnected(client);
            DeviceLocation.unregister(client.getContext(), listener);
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
                                                                           final LocationSettingsRequest request) {
            return new PendingResult<LocationSettingsResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                    // the settings are read when the answer is delivered, as the check runs asynchronously
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new LocationSettingsResult(DeviceLocation.settingsStatus(client.getContext(), request)));
                        }
                    });
                }
            };
        }
    };

    private LocationServices() {
    }

    /**
     * This stub takes only an Activity, while the real class also has an overload that takes a
     * Context.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
