/*
 * Helps screens that need the device position: checkGps opens the location settings when the GPS
 * provider is off, and getCurrentLocation writes coordinates into a FieldMarkLocationView. The
 * latter acts only when fine location permission is already granted; it reads the fused provider's
 * last known fix and, if that task has not succeeded when checked, also starts live updates that
 * stop after the first fix or when the activity is destroyed.
 */
package de.velnerex.crm.module.circumSearch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import de.velnerex.crm.module.entity.field.FieldMarkLocationView;

public class LocationUtilities {
    public final static int PERMISSION_ACCESS_FINE_LOCATION = 12;

    /**
     * Opens the settings screen only when the GPS provider is disabled and does not wait for the
     * user; the context must be able to start an activity.
     */
    public static void checkGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled;

        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Does nothing for a null activity or without granted fine location permission, and never
     * requests that permission itself.
     */
    public static void getCurrentLocation(Activity activity, FieldMarkLocationView markLocationView) {
        if (activity != null) {
            PackageManager pm = activity.getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                final FusedLocationProviderClient fusedlocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
                final Task<Location> locationTask = fusedlocationProviderClient.getLastLocation();
                // The task is checked right after it is created, so live updates are requested
                // unless it has already succeeded.
                if (!locationTask.isSuccessful()) {
                    //Request Location
                    LocationRequest locationRequest = LocationRequest.create();
                    // High-accuracy fixes every 5000 ms, delivered on the main looper so the view
                    // can be updated directly.
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(5000);

                    LocationCallback mLocationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            if (locationResult == null) {
                                return;
                            }
                            Location location = locationResult.getLastLocation();
                            // The first non-null fix updates the view and the callback removes
                            // itself, so only one live position is applied.
                            if (location != null) {
                                markLocationView.updateValue(location.getLatitude(), location.getLongitude());
                                fusedlocationProviderClient.removeLocationUpdates(this);
                            }
                        }
                    };
                    fusedlocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
                    // An application-wide listener removes the location callback when this same
                    // activity is destroyed and then unregisters itself, so updates stop with the
                    // screen even if no fix arrived.
                    activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity a) {
                        }

                        @Override
                        public void onActivityResumed(Activity a) {
                        }

                        @Override
                        public void onActivityPaused(Activity a) {
                        }

                        @Override
                        public void onActivityStopped(Activity a) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity a) {
                            if (a == activity) {
                                fusedlocationProviderClient.removeLocationUpdates(mLocationCallback);
                                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });
                }

                // Runs apart from the live request, so the view may receive both a cached and a
                // fresh position; the listener is tied to the activity and a null result is
                // ignored.
                fusedlocationProviderClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            markLocationView.updateValue(location.getLatitude(), location.getLongitude());
                        }
                    }
                });
            }
        }
    }

}
