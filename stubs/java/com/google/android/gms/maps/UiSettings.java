// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, needs Play services).
package com.google.android.gms.maps;

/**
 * Which controls the map shows.
 */
public final class UiSettings {

    private final MapView mView;
    boolean mMyLocationButtonEnabled;

    UiSettings(MapView view) {
        mView = view;
    }

    /**
     * The my-location button is shown while this is on and the map's my-location layer is enabled.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mView.invalidate();
    }
}
