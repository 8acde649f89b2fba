/*
 * Draws signature strokes into an off-screen bitmap held by the canvas view, turning each run of
 * points into filled outlines of varying width or stroked Bézier curves, then invalidates the part
 * of the view that changed. StrokeCollector calls renderStrokes, which passes the cached bitmap
 * canvas to drawStrokes; redraw and recreateBitmap clear that bitmap and can paint a watermark
 * banner. A single Path (strokePath) and a single shared Paint are reused for every segment, so
 * each drawing step resets them first, and buildJoinPath returns that same Path. In incremental
 * mode only the newest points of the last stroke are drawn, so earlier segments must already be in
 * the bitmap.
 */
package com.solvilix.t1autograph

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class StrokeRenderer(private val view: T1CanvasView ) {
    var strokePath: Path = Path()
    /**
     * Wraps the view's bitmapCache as it was at construction; whenever the view's bitmap is
     * replaced, this canvas must be rebuilt or drawing would still go to the old bitmap.
     */
    private var bitmapCanvas: Canvas = Canvas(view.bitmapCache)
    /**
     * π/4 radians (45°): when consecutive velocities turn by more than this, drawStrokes draws a
     * stroked curve instead of a filled outline.
     */
    private var angleThreshold: Float = Math.PI.toFloat()/4
    private var showWatermark = true


    fun recreateBitmap() {
        // Bitmap.createBitmap rejects a zero width or height, so the current bitmap and canvas are
        // kept until the view has a size.
        if (view.width == 0 || view.height == 0) {
            return
        }
        view.bitmapCache = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        bitmapCanvas = Canvas(view.bitmapCache)
        // This only clears the bitmap and draws the watermark, so the caller must render the
        // strokes again.
        redraw()
    }

    fun clearCanvas(canvas: Canvas) {
        // CLEAR mode makes every pixel transparent, whatever colour is passed.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
    }

    /**
     * A Kotlin object is a single shared instance, so every StrokeRenderer uses the same
     * strokePaint, and its state carries over between calls until it is reset.
     */
    private object RenderResources {
        val strokePaint = Paint()
        private val fillPaint = Paint()
        private val clipRect = Rect(0, 0, 0, 0)
        private val logoRect = RectF(0f, 0f, 240f, 120f)
        private val tmpRectA = RectF()
        private val tmpRectB = RectF()
    }

    private  fun buildJoinPath(
        p1: PointF,
        p2: PointF,
        diameter1: Float,
        diameter2: Float,
        control1: PointF,
        control2: PointF,
    ): Path {
        // Build a closed outline around the curved segment from p1 (diameter1) to p2 (diameter2)
        // with rounded ends

        // Offsets for the start of the segment, normal to the direction towards control1
        val dx = control1.x - p1.x
        val dy = control1.y - p1.y
        // The segment direction rotated by −90°, with angle2 as the opposite normal. Example:
        // p1=(0,0), control1=(10,0), diameter1=4 gives angle1=−π/2, so keyP1=(0,−2) and
        // keyP2=(0,2).
        val angle1 = atan2(dy, dx) - Math.PI.toFloat() / 2// Angle of normal direction of segment
        val angle2 = angle1 + Math.PI.toFloat()
        val radius1 = diameter1 / 2
        val offsetDX_A = radius1 * cos(angle1)
        val offsetDY_A = radius1 * sin(angle1)
        val offsetDX_B = radius1 * cos(angle2)
        val offsetDY_B = radius1 * sin(angle2)

        // Build key points around segment for path
        val keyP1 = PointF(p1.x + offsetDX_A, p1.y + offsetDY_A)
        val keyP2 = PointF(p1.x + offsetDX_B, p1.y + offsetDY_B)

        // Offsets for the end of the segment, normal to the direction towards control2
        val dx2 = control2.x - p2.x
        val dy2 = control2.y - p2.y
        // At the end, the direction towards control2 points back along the segment, so rotating it
        // by +90° puts keyP1A on the same side as keyP1. Example: a direction of π gives
        // angle1A≡−π/2, which is the same offset as at the start.
        val angle1A = atan2(dy2, dx2) + Math.PI.toFloat() / 2
        val angle2A = angle1A + Math.PI.toFloat()
        val radius2 = diameter2 / 2
        val offsetDX_AA = radius2 * cos(angle1A)
        val offsetDY_AA = radius2 * sin(angle1A)
        val offsetDX_BA = radius2 * cos(angle2A)
        val offsetDY_BA = radius2 * sin(angle2A)

        // Build key points around segment for path
        val keyP1A = PointF(p2.x + offsetDX_AA, p2.y + offsetDY_AA)
        val keyP2A = PointF(p2.x + offsetDX_BA, p2.y + offsetDY_BA)

        val sideLength1 = distance(keyP1, keyP1A)
        val sideLength2 = distance(keyP2, keyP2A)
        val meanSideLength = (sideLength1 + sideLength2) / 2
        // Each ratio is one side's length over the mean of both sides, so the longer side gets
        // handles pushed further out. With equal sides both ratios are 1. distance never returns
        // zero, so the division is always defined.
        val keypointOffset1 = sideLength1 / meanSideLength
        val keypointOffset2 = sideLength2 / meanSideLength

        // Create key ControlPoints around segment
        val keyPA = PointF(
            keyP1.x + dx * keypointOffset1,
            keyP1.y + dy * keypointOffset1
        )
        val keyPB = PointF(
            keyP2.x + dx * keypointOffset2,
            keyP2.y + dy * keypointOffset2
        )
        val keyPAA = PointF(
            keyP1A.x + dx2 * keypointOffset1,
            keyP1A.y + dy2 * keypointOffset1
        )
        val keyPBA = PointF(
            keyP2A.x + dx2 * keypointOffset2,
            keyP2A.y + dy2 * keypointOffset2
        )

        // strokePath is shared with drawStrokes, so anything built in it before this call is lost;
        // drawStrokes draws each path before it asks for the next one.
        strokePath.reset()
        val inset = radius2

        // one side of the segment, rounded end at p2, other side, rounded end at p1
        strokePath.moveTo(keyP1.x, keyP1.y)
        strokePath.cubicTo(keyPA.x, keyPA.y, keyPAA.x, keyPAA.y, keyP1A.x, keyP1A.y)

        val a1 = p2.x - inset
        val b1 = p2.y - inset
        val a2 = p2.x + inset
        val b2 = p2.y + inset
        val arcP_A = RectF(a1, b1, a2, b2)
        var startAngle = Math.toDegrees(angle1A.toDouble()).toFloat()
        // angle2A−angle1A is always π, so this is a 180° half-circle cap around p2, radius
        // radius2, from keyP1A to keyP2A. Android's arcTo adds a line if the arc start differs
        // from the current point.
        strokePath.arcTo(arcP_A, startAngle, Math.toDegrees((angle2A - angle1A).toDouble()).toFloat())
        strokePath.cubicTo(keyPBA.x, keyPBA.y, keyPB.x, keyPB.y, keyP2.x, keyP2.y)
        val a1A = p1.x - radius1
        val b1A = p1.y - radius1
        val a2A = p1.x + radius1
        val b2A = p1.y + radius1
        val arcPA_A = RectF(a1A, b1A, a2A, b2A)
        startAngle = Math.toDegrees(angle2.toDouble()).toFloat()
        // Also a 180° sweep, starting on the keyP2 side, so the cap around p1 ends back at keyP1
        // before close.
        strokePath.arcTo(arcPA_A, startAngle, Math.toDegrees((angle2 - angle1).toDouble()).toFloat())
        strokePath.close()
        return  strokePath
    }

    fun distance(p1: PointF, p2: PointF): Float {
        val distance =
            hypot((p2.x - p1.x).toDouble(), (p2.y - p1.y).toDouble()).toFloat()
        // Returns 0.0001 for coincident points, so callers that divide by a distance never divide
        // by zero.
        return (if (distance > 0) distance else 0.0001f)
    }

    fun drawStrokes(
        canvas: Canvas,
        strokes: List<List<T1SignaturePoint>>,
        penColor: Int,
        recompute: Boolean,
        clipToBounds: Boolean
    ) {
        // Each point is joined to its neighbours through the midpoints of the segments between them.
        // Sharp turns are drawn as a stroked curve, gentle ones as a filled outline of varying width.
        val paint = RenderResources.strokePaint
        // Clears whatever width, style or colour the last call left on the shared Paint.
        paint.reset()
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        paint.color = penColor
        var strokeIndex = 0
        for (stroke in strokes) {
            // unless everything is redrawn, only the last stroke is drawn
            if (!clipToBounds && strokeIndex < strokes.size - 1) {
                strokeIndex++
                continue
            }
            val strokeSize = stroke.size
            var index = 0
            for (d in stroke) {
                // unless everything is redrawn, only the last two points are drawn
                if (!clipToBounds && strokeSize > 2 && index < strokeSize - 2) {
                    index++
                    continue
                }
                // index still counts through the skipped points. With five points in incremental
                // mode, indices 0–2 are skipped, and 3 and 4 go through the else branch, each
                // reaching back two points.
                when (index) {
                    0 -> {
                        strokePath.reset()
                        strokePath.moveTo(d.location.x, d.location.y)
                        paint.strokeWidth = d.diameter
                        // Tiny line so the round cap draws a dot
                        strokePath.lineTo(d.location.x + 0.001f, d.location.y + 0.001f)
                        canvas.drawPath(strokePath, paint)
                    }
                    1 -> {
                        val prev = stroke[index - 1]
                        val point1 = prev.location
                        // point3 is the middle of the first segment and point4 its quarter point.
                        // Example: prev at (0,0) and d at (8,0) give point3=(4,0) and
                        // point4=(2,0), so the outline covers the first half, and the index-2
                        // segment continues from that midpoint.
                        val point3 = midpoint(d.location, point1)
                        val point4 = midpoint(point3, point1)
                        val nextDiameter = (prev.diameter + d.diameter) / 2
                        // special case for a stroke with only two points, draw a plain line
                        if (strokeSize == 2 && recompute) {
                            strokePath.reset()
                            strokePath.moveTo(point1.x, point1.y)
                            paint.strokeWidth = nextDiameter
                            strokePath.lineTo(d.location.x, d.location.y)
                            canvas.drawPath(strokePath, paint)
                        } else {
                            val path = buildJoinPath(
                                point1,
                                point3,
                                prev.diameter,
                                nextDiameter,
                                point4,
                                point4
                            )
                            paint.style = Paint.Style.FILL
                            canvas.drawPath(path, paint)
                            paint.style = Paint.Style.STROKE
                        }
                    }
                    else -> {
                        // Previous points
                        val previousPrev = stroke[index - 2]
                        val prev = stroke[index - 1]
                        val point1 = previousPrev.location
                        val point2 = prev.location
                        val point3 = d.location

                        // Get the mid-points of the first and second lines
                        val point4 = midpoint(point1, point2)
                        val point5 = midpoint(point2, point3)

                        val diameter1 = (previousPrev.diameter + prev.diameter) / 2
                        val diameter2 = (prev.diameter + d.diameter) / 2

                        // Control points halfway between each mid-point and the shared point
                        val control1 = PointF(
                            (point4.x - point2.x) * 0.5f + point2.x,
                            (point4.y - point2.y) * 0.5f + point2.y
                        )
                        var control2 = PointF(
                            (point5.x - point2.x) * 0.5f + point2.x,
                            (point5.y - point2.y) * 0.5f + point2.y
                        )
                        // PointF equality compares x and y, so this is true when prev and d share
                        // a location; control1 is then used for both handles.
                        if (control2 == point3) {
                            control2 = control1
                        }

                        // Decided by the velocity vectors, not by positions. Example: velocities
                        // (1,0) then (0,1) differ by π/2 > π/4, so a stroked curve is drawn.
                        if (diffAngle(
                                prev.velocity,
                                d.velocity,
                                angleThreshold
                            )
                        ) {
                            // sharp turn: stroked curve through the shared point
                            strokePath.reset()
                            strokePath.moveTo(point4.x, point4.y)
                            // A stroked curve has one width, so the smaller of the two averaged
                            // diameters is used across the whole turn.
                            paint.strokeWidth = min(diameter1, diameter2)
                            strokePath.cubicTo(control1.x, control1.y, control2.x, control2.y, point5.x, point5.y)
                            canvas.drawPath(strokePath, paint)
                        } else {
                            val path = buildJoinPath(
                                point4,
                                point5,
                                diameter1,
                                diameter2,
                                control1,
                                control2
                            )
                            paint.style = Paint.Style.FILL
                            canvas.drawPath(path, paint)
                            paint.style = Paint.Style.STROKE
                        }

                        // handle last part of line
                        if ((recompute || clipToBounds) && index == strokeSize - 1) {
                            strokePath.reset()
                            strokePath.moveTo(point5.x, point5.y)
                            paint.strokeWidth = diameter2
                            strokePath.cubicTo(
                                point5.x,
                                point5.y,
                                point3.x,
                                point3.y,
                                point3.x,
                                point3.y
                            )
                            canvas.drawPath(strokePath, paint)
                        }
                    }
                }
                index++
            }
        }

        // Off the main thread the bitmap is still updated, but the view is not invalidated,
        // because View.invalidate must be called on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }

        if (clipToBounds) {
            view.invalidate(Rect(0, 0, view.width, view.height))
        } else {
            // invalidate only the area around the last segment
            if (strokes.size == 0) {
                return
            }

            // Three points back from the end, or 0 for short strokes. Example: a last stroke of 5
            // points gives index2=2, so the rectangle spans points 2 and 4.
            val index2 = if (strokes.last().size > 2) (strokes.last().size - 3) else 0

            val point1: T1SignaturePoint = strokes.last().last()
            val point2: T1SignaturePoint =strokes.last()[index2]

            val l = min(point1.location.x, point2.location.x)
            val t = min(point1.location.y, point2.location.y)
            val r = max(point1.location.x, point2.location.x)
            val b = max(point1.location.y, point2.location.y)

            // Half the larger diameter plus 10 px, applied through a negative inset that grows the
            // rectangle. Example: diameters 6 and 4 give a padding of 13.
            val padding = (max(point1.diameter, point2.diameter) / 2 + 10).toInt()

            val clipRect = Rect(
                l.toInt(),
                t.toInt(),
                r.toInt(),
                b.toInt()
            )
            clipRect.inset(-padding, -padding)

            view.invalidate(clipRect)
        }
    }

    fun renderStrokes(
        strokes: List<List<T1SignaturePoint>>,
        penColor: Int,
        recompute: Boolean,
        clipToBounds: Boolean
    ) {
        drawStrokes(bitmapCanvas, strokes, penColor, recompute, clipToBounds)
    }

    fun setWatermarkEnabled(value: Boolean) {
        showWatermark = value
        // redraw clears the bitmap, so strokes stay hidden until they are rendered again.
        redraw()
    }

    fun diffAngle(
        velocity1: PointF,
        velocity2: PointF,
        angle: Float
    ): Boolean {
        return angleBetween(velocity1, velocity2) > angle
    }

    fun midpoint(p1: PointF, p2: PointF): PointF {
        return PointF(
            (p1.x + p2.x) / 2,
            (p1.y + p2.y) / 2
        )
    }

    fun redraw() {
        clearCanvas(bitmapCanvas)
        if (showWatermark) drawWatermark(bitmapCanvas)
    }

    /**
     * The banner fills the lower half of the view, between 10% and 90% of its width.
     */
    fun drawWatermark(canvas: Canvas) {
        // Draw logo
        IconDrawer.drawBanner(
            canvas,
            RectF(
                view.width / 10.0f,
                view.height / 2.0f,
                9.0f * view.width / 10.0f,
                view.height.toFloat()
            ),
            IconDrawer.ScaleMode.AspectFit
        )
    }



    /**
     * atan2(x, y) measures each angle from the y-axis, and the difference is folded into [0, π].
     * Example: angles 3 and −3 differ by 6, which folds to 2π−6 ≈ 0.28. For a=(1,0) and b=(0,1)
     * the result is π/2.
     */
    fun angleBetween(a: PointF, b: PointF): Float {
        val angleA = atan2(a.x, a.y)
        val angleB = atan2(b.x, b.y)
        val abs = abs(angleB - angleA)
        return if (abs > Math.PI.toFloat()) ((2 * Math.PI) - abs).toFloat() else abs
    }
}
