// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, needs Play services).
package com.google.android.gms.maps.model;

/**
 * Where a marker goes and how it looks. Without an icon the map uses a red pin.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
