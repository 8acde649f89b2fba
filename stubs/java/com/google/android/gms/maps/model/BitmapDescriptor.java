// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, needs Play services).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image a marker is drawn with.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * The image; public only because the map in com.google.android.gms.maps draws it.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
