/*
 * Extends Android's Path, but its overrides of moveTo, lineTo, cubicTo, arcTo, close and reset
 * append SVG path commands to pathData and do not call the base Path methods. Every coordinate
 * first goes through mapX/mapY using the stored offset and scale, so setOffset and setScale must
 * be called before the commands they should affect; text already appended is not remapped.
 * lastPoint holds the mapped end of the latest command, which arcTo uses to place the arc's end.
 */
package com.solvilix.t1autograph

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

// Path that also records its commands as SVG path data
class SvgPath : Path() {
    var pathData = StringBuilder()
        private set
    /**
     * Holds mapped coordinates, not the raw arguments.
     */
    private var lastPoint = PointF(0f, 0f)

    private var offsetX = 0f
    private var offsetY = 0f
    private var scaleX = 1f
    private var scaleY = 1f

    fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    fun setScale(sx: Float, sy: Float) {
        scaleX = sx
        scaleY = sy
    }

    /**
     * Example: offset (10,0) with scale 2 maps x=3 to 16.
     */
    fun mapX(x: Float): Float = offsetX + scaleX * x
    fun mapY(y: Float): Float = offsetY + scaleY * y

    override fun moveTo(x: Float, y: Float) {
        pathData.append("M ${mapX(x)} ${mapY(y)} ")
        lastPoint.x = mapX(x)
        lastPoint.y = mapY(y)
    }

    override fun lineTo(x: Float, y: Float) {
        pathData.append("L ${mapX(x)} ${mapY(y)} ")
        lastPoint.x = mapX(x)
        lastPoint.y = mapY(y)
    }

    override fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        pathData.append("C ${mapX(x1)} ${mapY(y1)} ${mapX(x2)} ${mapY(y2)} ${mapX(x3)} ${mapY(y3)} ")
        lastPoint.x = mapX(x3)
        lastPoint.y = mapY(y3)
    }

    override fun close() {
        pathData.append("Z")
    }

    override fun reset() {
        // Swaps in a new builder, so a reference to the old pathData keeps its earlier text.
        pathData = StringBuilder()
        lastPoint.x = 0f
        lastPoint.y = 0f
    }

    override fun arcTo(
        oval: RectF?,
        startAngle: Float,
        sweepAngle: Float
    ) {
        if (oval == null) {
            return
        }
        val mappedOval = RectF(
            mapX(oval.left),
            mapY(oval.top),
            mapX(oval.right),
            mapY(oval.bottom)
        )
        // The radius is taken from the mapped width alone, and largeArc is 1 only for sweeps over
        // 90°.
        val radius = mappedOval.width() / 2
        val largeArc = if (sweepAngle > 90) 1 else 0
        val sx = (2 * radius * cos(Math.toRadians(startAngle.toDouble()))).toFloat()
        val sy = (2 * radius * sin(Math.toRadians(startAngle.toDouble()))).toFloat()
        val contains = mappedOval.contains(sx, sy)
        val sweep = if (contains) 0 else 1
        // The arc end is lastPoint plus or minus a vector of length 2·radius at startAngle. The
        // sign, and the sweep flag, depend on whether that vector, tested as a point, lies inside
        // the mapped oval.
        val startX = if (contains) (lastPoint.x + sx) else (lastPoint.x - sx)
        val startY = if (contains) (lastPoint.y + sy) else (lastPoint.y - sy)

        pathData.append("A $radius $radius 0 $largeArc $sweep $startX $startY ")

        lastPoint.x = startX
        lastPoint.y = startY
    }
}
