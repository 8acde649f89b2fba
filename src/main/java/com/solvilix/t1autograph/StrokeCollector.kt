package com.solvilix.t1autograph

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

// Manages the stroke data and drives their rendering
class StrokeCollector(
    private val canvasView: T1CanvasView,
    context: Activity
) {
    val renderer: StrokeRenderer

    // List of strokes
    var strokes: MutableList<List<T1SignaturePoint>>
        private set

    // Current point collection
    private var currentStroke: MutableList<T1SignaturePoint>

    // Last point
    private var lastPoint: T1SignaturePoint

    // True while a stroke is in progress
    private var drawing = false

    // Tunables
    private var penColor = Color.BLACK
    /**
     * setPenWidth is called in init, so this 4 is replaced by 4 times the display density.
     */
    private var penWidth = 4f
    private var velocityFilter = 0.85f
    private var velocityNorm = 0.234f
    /**
     * Point ids start at 100 and go up by one for each appended point.
     */
    private var nextPointId: Long = 100
    // Horizontal screen density in dots per inch
    var dpi = 420f
        private set
    private var density = 1.0f

    // Strokes kept for redo
    private val discardedStrokes: MutableList<List<T1SignaturePoint>> = ArrayList()

    fun setPenWidth(width: Float) {
        penWidth = width * density
    }

    fun getPenWidth(): Float = penWidth

    fun setPenColor(color: Int) {
        penColor = color
    }

    init {
        val resources= context.resources;
        renderer = StrokeRenderer(canvasView)
        currentStroke = ArrayList()
        strokes = ArrayList()
        lastPoint = T1SignaturePoint(null, 0)
        // Reported xdpi of 50 or less is ignored and the default of 420 is kept.
        if (resources.displayMetrics.xdpi > 50) {
            dpi = resources.displayMetrics.xdpi;
        }
        val density = resources.displayMetrics.density
        this.density = density
        setPenWidth(4f)
    }





    fun beginStroke(point: T1SignaturePoint) {
        if (drawing) {
            discardRedo()
        }
        drawing = true
        currentStroke = ArrayList()
        strokes.add(currentStroke)
        // The diameter smoothing needs an earlier value, so a first stroke starts from two thirds
        // of the pen width.
        if (lastPoint.diameter == 0f) {
            lastPoint.diameter = penWidth * 2 / 3f
        }
        // Gives the first point of a stroke the same timestamp as lastPoint, so the gap test then
        // drops it as too soon.
        lastPoint.timestamp = point.timestamp
        addPoint(point)
    }

    // Return true if the point's timestamp is at most 2 after the previous one
    fun isWithinGap(point: T1SignaturePoint, previous: T1SignaturePoint): Boolean {
        return point.timestamp - previous.timestamp <= 2
    }

    // Redraw the strokes
    fun redrawStrokes(
        recompute: Boolean,
        clipToBounds: Boolean
    ) {
        renderer.renderStrokes(
            strokes,
            penColor,
            recompute,
            clipToBounds
        )
    }

    fun setVelocityFilter(value: Float) {
        velocityFilter = value
    }

    // Add point.
    fun addPoint(point: T1SignaturePoint) {
        if (!drawing) {
            beginStroke(point)
            return
        }

        // Discard points that follow the previous one too soon
        if (isWithinGap(point, lastPoint)) {
            return
        }

        // Update velocity & acceleration
        if (currentStroke.size > 0) {
            // Velocity is only computed from the previous point once the stroke already holds a
            // point.
            point.updateVelocityAndAccelerationWithPreviousPoint(lastPoint, dpi)
        }

        // append the point and then redraw the recent stroke
        appendPoint(point)
        lastPoint = point
    }

    // Add last point of a stroke
    fun endStroke(point: T1SignaturePoint) {
        if (drawing) {
            // The end point skips the gap test, so it is always appended.
            point.updateVelocityAndAccelerationWithPreviousPoint(lastPoint, dpi)

            // Zero acceleration
            point.acceleration = PointF(0f, 0f)

            // append the point and then redraw the recent stroke
            appendPoint(point)
            lastPoint = point
            discardRedo()

            drawing = false
        }
    }

    // Append point to current stroke
    fun appendPoint(point: T1SignaturePoint) {
        // Each appended point gets a new id and its diameter before it joins the stroke.
        point.id = nextPointId++
        point.diameter = computeDiameter(point)
        currentStroke.add(point)
        redrawStrokes(false, false)
    }

    // Leave the current stroke and redraw everything
    fun removeLastStroke()
    {
        if (drawing) {
            // dropLast returns a new list, so strokes itself keeps the unfinished stroke.
            strokes.dropLast(1)

            // exit draw state
            drawing = false
            redrawAll()
        }
    }

    // Return the diameter value for this point
    fun computeDiameter(point: T1SignaturePoint): Float {
        // Faster points get thinner, more pressure makes them wider; the result is smoothed with the last diameter
        val speed = min(hypot((point.velocity.x).toDouble(), (point.velocity.y).toDouble()).toFloat()/velocityNorm, 1f)
        val pressureWidth = point.pressure * 3f
        val computedWidth = penWidth + pressureWidth
        val thinning = speed * velocityFilter
        // Weighted 1:2 with the last diameter. With width 10, pressure 0 and speed 0, after a
        // previous diameter of 7 this gives (10 + 14) / 3 = 8.
        return max((computedWidth - thinning * (computedWidth - pressureWidth / 2) + 2f * lastPoint.diameter) / 3f, 0f)
        }

    // Clear the redo queue and redraw the recent stroke
    fun discardRedo() {
        discardedStrokes.clear()
        redrawStrokes(true, false)
    }

    // Redraw all strokes
    fun redrawAll() {
        renderer.redraw()
        redrawStrokes(true, true)
    }

    fun resetCanvas() {
        // The signature is cleared before the bitmap is recreated; recreateBitmap only clears the
        // new bitmap and draws the watermark, and draws no strokes.
        clearSignature()
        renderer.recreateBitmap()
    }

    // Reset signature data
    fun clearSignature() {
        removeLastStroke()
        strokes.clear()
        discardedStrokes.clear()

        // With no strokes left, this clears the bitmap and draws only the watermark.
        redrawAll()
    }
}
