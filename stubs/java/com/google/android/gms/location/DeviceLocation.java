// Part of the stand-in for Google Play services location (play-services-location, needs Play services): the
// fused location of these stand-ins is the device's own android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads positions and provider states from the device's LocationManager, and keeps the update registrations of
 * the location stand-ins, one per caller listener.
 */
final class DeviceLocation {

    interface Sink {
        void deliver(Location location);
    }

    private static final Map<Object, List<android.location.LocationListener>> sRegistrations = new IdentityHashMap<>();

    private DeviceLocation() {
    }

    static LocationManager manager(Context context) {
        Object service = context.getSystemService(Context.LOCATION_SERVICE);
        return service instanceof LocationManager ? (LocationManager) service : null;
    }

    /**
     * The newest position any enabled provider knows, or null.
     */
    static Location lastLocation(Context context) {
        LocationManager lm = manager(context);
        if (lm == null) {
            return null;
        }
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || isNewer(location, newest))) {
                newest = location;
            }
        }
        return newest;
    }

    private static boolean isNewer(Location a, Location b) {
        if (a.getElapsedRealtimeNanos() != b.getElapsedRealtimeNanos()) {
            return a.getElapsedRealtimeNanos() > b.getElapsedRealtimeNanos();
        }
        return a.getTime() > b.getTime();
    }

    /**
     * Providers a request needs: high accuracy wants satellites, anything else the network and then satellites.
     */
    private static List<String> neededProviders(LocationRequest request) {
        List<String> providers = new ArrayList<>();
        if (request.priority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    /**
     * Enabled providers that serve a request: for high accuracy satellites and network together, otherwise the first
     * enabled of network and satellites.
     */
    private static List<String> providersFor(LocationManager lm, LocationRequest request) {
        List<String> enabled = lm.getProviders(true);
        List<String> providers = new ArrayList<>();
        if (request.priority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (enabled.contains(provider)) {
                    providers.add(provider);
                }
            }
        } else {
            for (String provider : neededProviders(request)) {
                if (enabled.contains(provider)) {
                    providers.add(provider);
                    break;
                }
            }
        }
        return providers;
    }

    /**
     * SUCCESS when an enabled provider serves every request; RESOLUTION_REQUIRED, with the system location settings as
     * resolution, when a needed provider exists but is switched off; SETTINGS_CHANGE_UNAVAILABLE otherwise.
     */
    static Status settingsStatus(Context context, LocationSettingsRequest settingsRequest) {
        LocationManager lm = manager(context);
        if (lm == null) {
            return new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        }
        List<String> enabled = lm.getProviders(true);
        List<String> existing = lm.getAllProviders();
        boolean switchable = true;
        boolean satisfied = true;
        for (LocationRequest request : settingsRequest.requests()) {
            boolean served = false;
            boolean present = false;
            for (String provider : neededProviders(request)) {
                served |= enabled.contains(provider);
                present |= existing.contains(provider);
            }
            if (!served) {
                satisfied = false;
                switchable &= present;
            }
        }
        if (satisfied) {
            return new Status(LocationSettingsStatusCodes.SUCCESS);
        }
        if (!switchable) {
            return new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location provider switched off", settings);
    }

    /**
     * Registers the sink for the request's providers on the given looper, replacing an earlier registration of the
     * same key. Updates closer together than the request's fastest interval are dropped.
     */
    static void register(Context context, Object key, LocationRequest request, Looper looper, final Sink sink) {
        unregister(context, key);
        LocationManager lm = manager(context);
        if (lm == null) {
            return;
        }
        final long fastest = request.fastestInterval();
        final long[] lastDelivered = {-1};
        List<android.location.LocationListener> listeners = new ArrayList<>();
        for (String provider : providersFor(lm, request)) {
            android.location.LocationListener listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    long now = SystemClock.elapsedRealtime();
                    if (lastDelivered[0] >= 0 && now - lastDelivered[0] < fastest) {
                        return;
                    }
                    lastDelivered[0] = now;
                    sink.deliver(location);
                }
            };
            lm.requestLocationUpdates(provider, request.interval(), request.smallestDisplacement(), listener, looper);
            listeners.add(listener);
        }
        synchronized (sRegistrations) {
            sRegistrations.put(key, listeners);
        }
    }

    static void unregister(Context context, Object key) {
        List<android.location.LocationListener> listeners;
        synchronized (sRegistrations) {
            listeners = sRegistrations.remove(key);
        }
        LocationManager lm = manager(context);
        if (listeners == null || lm == null) {
            return;
        }
        for (android.location.LocationListener listener : listeners) {
            lm.removeUpdates(listener);
        }
    }
}
