// Stand-in for com.google.android.gms.location.LocationListener (play-services-location, needs Play services).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the positions requested through {@link FusedLocationProviderApi#requestLocationUpdates}.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
