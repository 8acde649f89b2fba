// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, needs Play services).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Makes marker images: from a bitmap, or a pin in a hue.
 */
public final class BitmapDescriptorFactory {

    /**
     * Hue (degrees on the color wheel) of blue.
     */
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    /**
     * A pin filled with the hue: a round head over a point that marks the position.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int width = Math.max(1, Math.round(22 * density));
        int height = Math.max(1, Math.round(36 * density));
        Bitmap pin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        float radius = width / 2f;

        Path path = new Path();
        path.addCircle(radius, radius, radius, Path.Direction.CW);
        path.moveTo(radius * 0.25f, radius * 1.6f);
        path.lineTo(radius, height);
        path.lineTo(radius * 1.75f, radius * 1.6f);
        path.close();

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
        canvas.drawPath(path, fill);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius * 0.35f, dot);
        return new BitmapDescriptor(pin);
    }
}
