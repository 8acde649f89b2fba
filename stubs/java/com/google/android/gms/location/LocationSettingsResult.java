// Stand-in for com.google.android.gms.location.LocationSettingsResult (play-services-location, needs Play services).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Outcome of {@link SettingsApi#checkLocationSettings}; its status code is one of {@link LocationSettingsStatusCodes}.
 */
public final class LocationSettingsResult implements Result {

    private final Status mStatus;

    /**
     * This stub carries no LocationSettingsStates, unlike the library result.
     */
    LocationSettingsResult(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
