// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, needs Play services).
package com.google.android.gms.maps.model;

import android.view.View;

/**
 * A marker on a map, made by GoogleMap.addMarker. Changes redraw the map view it sits on.
 */
public final class Marker {

    private final View mMapView;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private Object mTag;
    private boolean mInfoWindowShown;

    /**
     * Public only because the map in com.google.android.gms.maps makes its markers.
     */
    public Marker(MarkerOptions options, View mapView) {
        mMapView = mapView;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMapView.invalidate();
    }

    /**
     * The icon the marker is drawn with, null for the default pin; public only because the map draws it.
     */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Marks the marker's info window as shown. These markers carry no title or snippet, so the window has no text
     * to draw.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
        mMapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
