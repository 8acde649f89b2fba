// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location, needs Play services).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Positions through a connected {@link GoogleApiClient}. Every call throws IllegalStateException when the client is
 * not connected.
 */
public interface FusedLocationProviderApi {

    /**
     * The newest position the device knows, or null.
     */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Positions are delivered on the main thread until removed or until the client disconnects.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    /**
     * Returns void, where the library returns PendingResult<Status>.
     */
    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
