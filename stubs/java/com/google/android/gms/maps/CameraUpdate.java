// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, needs Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: either to a new center, or to the view that shows given bounds with a padding in pixels.
 */
public final class CameraUpdate {

    final LatLng mTarget;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        mTarget = target;
        mBounds = bounds;
        mPadding = padding;
    }
}
