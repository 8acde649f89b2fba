/*
 * Stores a shadow's color, offset and blur radius, and puts a normal blur mask filter on a paint,
 * building it lazily and reusing it.
 */
package com.solvilix.t1autograph;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

class BlurShadow {
    int shadowColor;
    float offsetX;
    float offsetY;
    private float blurRadius;
    private BlurMaskFilter blurMaskFilter;

    BlurShadow configure(int shadowColor, float offsetX, float offsetY, float blurRadius) {
        this.shadowColor = shadowColor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Only a changed radius drops the cached filter, so apply rebuilds it just then.
        if (this.blurRadius != blurRadius) {
            blurMaskFilter = null;
            this.blurRadius = blurRadius;
        }
        return this;
    }

    void apply(Paint paint) {
        // A radius of zero or less leaves the paint's mask filter untouched.
        if (blurRadius <= 0) return;
        if (blurMaskFilter == null) {
            blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        }
        paint.setMaskFilter(blurMaskFilter);
    }
}
