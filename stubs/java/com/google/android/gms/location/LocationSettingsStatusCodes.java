// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (play-services-location, needs Play
// services). SUCCESS and RESOLUTION_REQUIRED come from the real CommonStatusCodes (play-services-basement).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of a location settings check.
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /**
     * The device lacks what the requests need, and no setting can give it.
     */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
