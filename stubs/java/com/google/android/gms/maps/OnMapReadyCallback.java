// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, needs Play services).
package com.google.android.gms.maps;

/**
 * Receives the map of a {@link MapView} once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
