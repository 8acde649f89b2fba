// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, needs Play services).
package com.google.android.gms.location;

/**
 * Receives the positions requested through {@link FusedLocationProviderClient#requestLocationUpdates}.
 */
public abstract class LocationCallback {

    /**
     * This stub has no onLocationAvailability, unlike the library class.
     */
    public void onLocationResult(LocationResult result) {
    }
}
