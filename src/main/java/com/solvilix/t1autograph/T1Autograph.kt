package com.solvilix.t1autograph

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.text.DateFormat
import java.util.Date
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Signature pad. It collects the strokes drawn on a T1CanvasView, either one handed in through
 * autographInView or the one of the SignatureDialogFragment that showModal shows on the activity,
 * and on done hands the finished T1Signature to the listener.
 */
@Keep
class T1Autograph(override val activity: AppCompatActivity) : T1AutographInterface {

    /**
     * Shows a line on the canvas to sign on. It lies in the view's overlay, so it is not part of
     * the exported signature.
     */
    override var showGuideline: Boolean = false
        set(value) {
            field = value
            // Takes effect at once on a bound view; without one, the value waits until
            // autographInView calls updateGuideline.
            updateGuideline()
        }

    /**
     * Written unchanged into the build attribute of the signature XML.
     */
    override var buildNumber: Int = 1

    /**
     * Kept as set. It does not switch the watermark off; the renderer decides about that.
     */
    override var licenseCode: String? = null

    /**
     * When set, the PNG and SVG are cropped to the signature's frame instead of showing the whole
     * canvas.
     */
    override var clipSignatureToBounds: Boolean = false

    override var listener: T1AutographListener? = null

    /**
     * Replaces the computed hash when it is set.
     */
    override var customHash: String? = null

    override var dateIncludesTime: Boolean = false
    /**
     * Values of zero or below count as 1 in buildSignature; 2f turns a 300 x 150 export area into
     * a 600 x 300 PNG.
     */
    override var exportScale: Float = 1f

    override var strokeWidth: Float = 4f
        set(value) {
            field = value
            // The collector is null until a view is bound. autographInView hands the stored value
            // to every new collector, so it does not matter whether this is set before or after
            // binding.
            collector?.setPenWidth(value)
        }
    override var strokeColor: Int = Color.BLACK
        set(value) {
            field = value
            collector?.setPenColor(value)
        }

    override var showDate: Boolean = false
    override var showHash: Boolean = false

    override var velocityReduction: Float = 0.85f
        set(value) {
            field = value
            collector?.setVelocityFilter(value)
        }

    /**
     * When set, touches by anything but a stylus are passed on instead of drawing.
     */
    override var drawOnlyWithStylus: Boolean = false

    /**
     * canvasView and collector are set together in autographInView and cleared together in
     * releaseView.
     */
    private var canvasView: T1CanvasView? = null
    private var collector: StrokeCollector? = null
    private var dialog: SignatureDialogFragment? = null
    private val guideline = GuidelineDrawable()

    // A new size needs a new bitmap, into which the strokes are drawn again
    private val layoutListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                // Only a change of size gets here; a view that merely moves keeps its bitmap.
                // Without a collector, only the guideline follows the new size.
                collector?.let {
                    it.renderer.recreateBitmap()
                    it.redrawStrokes(true, true)
                }
                updateGuideline()
            }
        }

    override fun reset() {
        collector?.resetCanvas()
        // The Done button stays disabled until the next stroke ends.
        dialog?.doneButton?.isEnabled = false
    }

    /**
     * Binds the autograph to the given view; strokes collected on an earlier view are dropped.
     */
    override fun autographInView(view: T1CanvasView) {
        // Unhooks touch, layout and guideline from a previous view first, so two views never feed
        // or redraw the same autograph.
        releaseView()
        val newCollector = StrokeCollector(view, activity)
        newCollector.setPenWidth(strokeWidth)
        newCollector.setPenColor(strokeColor)
        newCollector.setVelocityFilter(velocityReduction)
        canvasView = view
        collector = newCollector
        // The lambda goes through onTouch, which reads the current collector, so a later rebind is
        // picked up without a new listener.
        view.setOnTouchListener { v, event -> onTouch(v, event) }
        view.addOnLayoutChangeListener(layoutListener)
        // A view that is laid out already gets its bitmap now, any other one on its first layout.
        newCollector.resetCanvas()
        updateGuideline()
    }

    override fun showModal(modalDisplayString: String) {
        // Only one modal at a time. Because dialog is replaced before the old fragment's view is
        // destroyed, the old onViewDestroyed leaves the new field alone.
        dismissModal()
        val fragment = SignatureDialogFragment.newInstance(modalDisplayString)
        fragment.setListener(object : SignatureDialogFragment.SignatureDialogListener {
            // Null until onCanvasReady; a dialog that never handed over its canvas releases
            // nothing.
            private var modalCanvas: T1CanvasView? = null

            override fun onCanvasReady(canvasView: T1CanvasView) {
                modalCanvas = canvasView
                autographInView(canvasView)
            }

            override fun onDoneClicked() {
                done()
            }

            override fun onClearClicked() {
                reset()
            }

            override fun onViewDestroyed() {
                // Only lets go of the canvas if no other view was bound since.
                if (modalCanvas != null && canvasView === modalCanvas) {
                    releaseView()
                }
                // A dialog already replaced by a later showModal must not clear the field of its
                // successor.
                if (dialog === fragment) {
                    dialog = null
                }
            }
        })
        dialog = fragment
        fragment.show(activity.supportFragmentManager, MODAL_TAG)
    }

    /**
     * Without strokes nothing is handed to the listener, so an image already shown is kept.
     */
    override fun done() {
        val view = canvasView ?: return
        val strokes = collector?.strokes ?: return
        if (strokes.none { it.isNotEmpty() }) {
            return
        }
        // Built while the modal canvas is still bound; dismissing the dialog leads to
        // onViewDestroyed, which releases the view and its collector.
        val signature = buildSignature(view, strokes)
        dismissModal()
        listener?.onCompleteWithSignature(this, signature)
    }

    /**
     * The strokes are dropped first, so a later done cannot deliver them.
     */
    override fun cancel() {
        reset()
        dismissModal()
        listener?.onCancel(this)
    }

    override fun setOptionalListeners(block: __T1AutographListener.() -> Unit) {
        listener = __T1AutographListener().apply(block)
    }

    private fun onTouch(view: View, event: MotionEvent): Boolean {
        val collector = collector ?: return false
        // Only the tool of the first pointer is checked.
        if (drawOnlyWithStylus && event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps scrolling or paging parents from taking the stroke over
                view.parent?.requestDisallowInterceptTouchEvent(true)
                // Index -1 stands for the event's current sample rather than a historical one.
                collector.beginStroke(T1SignaturePoint(event, -1))
            }
            MotionEvent.ACTION_MOVE -> {
                // Batched historical samples come first, oldest first, then the current one, so
                // the points stay in time order.
                for (i in 0 until event.historySize) {
                    collector.addPoint(T1SignaturePoint(event, i))
                }
                collector.addPoint(T1SignaturePoint(event, -1))
            }
            MotionEvent.ACTION_UP -> {
                collector.endStroke(T1SignaturePoint(event, -1))
                // The first finished stroke enables Done; reset disables it again.
                dialog?.doneButton?.isEnabled = true
                // The count covers the points of all strokes, not only the one just ended.
                listener?.onLineEndWithSignaturePointCount(this, collector.strokes.sumOf { it.size })
                // The touch is consumed here, so the click is performed for accessibility
                // services.
                view.performClick()
            }
            // A cancelled gesture drops the unfinished stroke instead of keeping part of it.
            MotionEvent.ACTION_CANCEL -> collector.removeLastStroke()
        }
        // Returning true from ACTION_DOWN onward is what keeps the following MOVE and UP events
        // coming to this listener.
        return true
    }

    private fun releaseView() {
        canvasView?.let {
            it.setOnTouchListener(null)
            it.removeOnLayoutChangeListener(layoutListener)
            it.overlay.remove(guideline)
        }
        canvasView = null
        collector = null
    }

    private fun dismissModal() {
        // Allowing state loss keeps a dismissal after onSaveInstanceState from throwing.
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    private fun updateGuideline() {
        val view = canvasView ?: return
        // Removed first so the drawable is in the overlay at most once and always carries the
        // current size.
        view.overlay.remove(guideline)
        if (showGuideline) {
            // Width and height are 0 before the first layout; the layout listener calls this again
            // once the size is known.
            guideline.setBounds(0, 0, view.width, view.height)
            view.overlay.add(guideline)
        }
    }

    private fun buildSignature(view: T1CanvasView, strokes: List<List<T1SignaturePoint>>): T1Signature {
        // One timestamp feeds the hash, the date text and the XML, so all three agree.
        val timestamp = System.currentTimeMillis()
        // Copies carry no MotionEvent, which is recycled once it has been dispatched
        val rawPoints = strokes.map { stroke -> stroke.map { it.copy() }.toMutableList() }.toMutableList()
        val bitmap = view.bitmapCache
        // The frame is in canvas pixels, before exportScale is applied.
        val frame = signatureFrame(rawPoints, bitmap.width, bitmap.height)
        val area = if (clipSignatureToBounds) Rect(frame) else Rect(0, 0, bitmap.width, bitmap.height)
        val scale = if (exportScale > 0f) exportScale else 1f

        val pointsXml = pointsXml(rawPoints)
        val hash = if (showHash) {
            // The hash covers the timestamp followed by the points XML, so the same strokes signed
            // at another moment give another hash. customHash is used as it is.
            customHash ?: HexUtils.toHex(MessageDigest.getInstance("SHA-256").digest("$timestamp$pointsXml".toByteArray()))
        } else null
        val dateText = if (showDate) {
            val format = if (dateIncludesTime) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            else DateFormat.getDateInstance(DateFormat.SHORT)
            format.format(Date(timestamp))
        } else null

        // PNG: the view's bitmap, watermark included as the renderer drew it
        val png = Bitmap.createBitmap(
            max(1, (area.width() * scale).roundToInt()),
            max(1, (area.height() * scale).roundToInt()),
            Bitmap.Config.ARGB_8888
        )
        // The bitmap above is at least 1 x 1, since createBitmap rejects a size of 0; a 300 x 150
        // area at scale 0.5 gives 150 x 75.
        val pngCanvas = Canvas(png)
        // From here on the canvas takes unscaled units, so the destination rect and the stamp use
        // the area's own size.
        pngCanvas.scale(scale, scale)
        pngCanvas.drawBitmap(bitmap, area, Rect(0, 0, area.width(), area.height()), null)
        drawStamp(pngCanvas, area.width(), area.height(), dateText, hash)
        val stream = ByteArrayOutputStream()
        png.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // The PNG bytes are already in the stream, so the bitmap can be freed.
        png.recycle()

        // SVG: the strokes drawn again through an SvgPath, which records them as path data
        val svgCanvas = SvgCanvas(area.width(), area.height())
        svgCanvas.scale(scale, scale)
        val svgPath = SvgPath()
        // Shifts the area's top-left corner to the origin, as the source rect does for the PNG.
        svgPath.setOffset(-area.left.toFloat(), -area.top.toFloat())
        // A renderer of its own, so the view's renderer keeps its path and bitmap.
        val renderer = StrokeRenderer(view)
        renderer.strokePath = svgPath
        renderer.drawStrokes(svgCanvas, rawPoints, strokeColor, true, true)
        drawStamp(svgCanvas, area.width(), area.height(), dateText, hash)

        val xml = buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            // Width and height are those of the whole canvas even when the export is cropped; the
            // frame element gives the cropped part.
            append("<signature build=\"$buildNumber\" timestamp=\"$timestamp\" width=\"${bitmap.width}\" height=\"${bitmap.height}\"")
            if (dateText != null) append(" date=\"${escapeXml(dateText)}\"")
            if (hash != null) append(" hash=\"${escapeXml(hash)}\"")
            append(">")
            append("<frame left=\"${frame.left}\" top=\"${frame.top}\" right=\"${frame.right}\" bottom=\"${frame.bottom}\"/>")
            append(pointsXml)
            append("</signature>")
        }

        return T1Signature(
            timestamp,
            pngData = stream.toByteArray(),
            xmlString = xml,
            svgString = svgCanvas.toSvgString(),
            hashString = hash,
            frame = frame,
            rawPoints = rawPoints
        )
    }

    /**
     * Bounds of all points, widened by half their diameter and limited to the canvas.
     */
    private fun signatureFrame(strokes: List<List<T1SignaturePoint>>, width: Int, height: Int): Rect {
        // With no points, left stays at MAX_VALUE and right at -MAX_VALUE. The rect is then empty,
        // the intersect fails and the frame becomes the whole canvas.
        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = -Float.MAX_VALUE
        var bottom = -Float.MAX_VALUE
        for (point in strokes.flatten()) {
            // A point at (100, 50) with diameter 6 has radius 4 and spans 96..104 by 46..54.
            val radius = point.diameter / 2 + 1
            left = min(left, point.location.x - radius)
            top = min(top, point.location.y - radius)
            right = max(right, point.location.x + radius)
            bottom = max(bottom, point.location.y + radius)
        }
        val frame = Rect(floor(left).toInt(), floor(top).toInt(), ceil(right).toInt(), ceil(bottom).toInt())
        // intersect clips frame in place; when there is no overlap with the canvas at all, frame
        // is left unchanged and replaced by the whole canvas.
        if (!frame.intersect(0, 0, width, height)) {
            frame.set(0, 0, width, height)
        }
        return frame
    }

    /**
     * Coordinates are rounded and clamped to a short, times are milliseconds since the stroke's
     * first point clamped to a char.
     */
    private fun pointsXml(strokes: List<List<T1SignaturePoint>>): String = buildString {
        append("<strokes>")
        for (stroke in strokes) {
            append("<stroke>")
            // The fallback 0 only applies to an empty stroke, whose loop does not run.
            val start = stroke.firstOrNull()?.timestamp ?: 0
            for (point in stroke) {
                append("<point id=\"${point.id}\"")
                append(" x=\"${HexUtils.clampToShortString(point.location.x.roundToInt())}\"")
                append(" y=\"${HexUtils.clampToShortString(point.location.y.roundToInt())}\"")
                // Relative to the stroke's first point, so every stroke starts at 0.
                append(" t=\"${HexUtils.clampToCharString((point.timestamp - start).toInt())}\"")
                append(" p=\"${point.pressure}\" d=\"${point.diameter}\"/>")
            }
            append("</stroke>")
        }
        append("</strokes>")
    }

    /**
     * & is replaced first; replacing it later would escape the & of the entities already inserted.
     */
    private fun escapeXml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * Date and hash go to the lower left corner, the hash in the last line.
     */
    private fun drawStamp(canvas: Canvas, width: Int, height: Int, dateText: String?, hash: String?) {
        val lines = listOfNotNull(dateText, hash)
        if (lines.isEmpty()) {
            return
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = strokeColor
        // At density 2 and a height of 80, the text size is min(24, 20) = 20 px.
        paint.textSize = min(12f * activity.resources.displayMetrics.density, height / 4f)
        // Left margin, and also the room kept free on the right side.
        val x = min(4f * activity.resources.displayMetrics.density, width / 20f)
        // Narrower text where the longest line, usually the hash, would not fit
        val longest = lines.maxOf { paint.measureText(it) }
        if (longest > width - 2 * x) {
            // Scales the size by the ratio of room to text: 184 px of room and a 368 px line halve
            // it.
            paint.textSize = paint.textSize * (width - 2 * x) / longest
        }
        // Baseline of the first line, chosen so the last line's descent ends at the bottom edge;
        // each further line lies one fontSpacing lower.
        var y = height - paint.descent() - (lines.size - 1) * paint.fontSpacing
        for (line in lines) {
            canvas.drawText(line, x, y, paint)
            y += paint.fontSpacing
        }
    }

    private class GuidelineDrawable : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            paint.color = Color.LTGRAY
            paint.strokeWidth = 2f
        }

        // Just above the watermark, which takes the lower half of the canvas
        override fun draw(canvas: Canvas) {
            // At 45% of the height, leaving a tenth of the width free at either end.
            val y = bounds.top + bounds.height() * 0.45f
            canvas.drawLine(bounds.left + bounds.width() / 10f, y, bounds.right - bounds.width() / 10f, y, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        /**
         * Deprecated but still abstract in Drawable; translucent because only a line is drawn over
         * the canvas.
         */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    companion object {
        /**
         * Fragment manager tag of the modal dialog.
         */
        private const val MODAL_TAG = "t1autograph_modal"
    }
}
