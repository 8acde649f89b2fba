// Stand-in for com.google.android.gms.location.LocationResult (play-services-location, needs Play services).
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The positions of one delivery to a {@link LocationCallback}, oldest first.
 */
public final class LocationResult {

    private final List<Location> mLocations;

    /**
     * This stub has no getLocations, unlike the library class.
     */
    LocationResult(List<Location> locations) {
        mLocations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    /**
     * The newest position of this delivery, or null when it holds none.
     */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
