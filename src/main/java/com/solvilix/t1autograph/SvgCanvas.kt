/*
 * Records draw calls as SVG element strings instead of pixels, kept in call order. drawPath
 * accepts only SvgPath and turns the paint's color, alpha, style and cap into attributes, and
 * drawText adds an escaped text element. toSvgString wraps the elements in an svg tag whose width
 * and height are the given size times the last scale factors. The viewBox keeps the unscaled size,
 * so the drawing is stretched to fit.
 */
package com.solvilix.t1autograph

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

internal class SvgCanvas(private val width: Int, private val height: Int) : Canvas() {

    private val elements: MutableList<String> = mutableListOf()

    /**
     * Only the latest scale call is kept rather than the product of calls, e.g. scale(2,2) then
     * scale(3,3) makes a 100-wide canvas 300 wide.
     */
    private var scaleX: Float = 1f
    private var scaleY: Float = 1f

    override fun scale(sx: Float, sy: Float) {
        super.scale(sx, sy)
        scaleX = sx
        scaleY = sy
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getHeight(): Int {
        return height
    }

    fun toSvgString(): String {
        val totalWidth = width * scaleX
        val totalHeight = height * scaleY

        return buildString {
            append("<svg style=\"border: 1px solid black\" width=\"$totalWidth\" height=\"$totalHeight\" viewBox=\"0 0 $width $height\" xmlns=\"http://www.w3.org/2000/svg\">")
            elements.forEach {
                append(it)
            }
            append("</svg>")
        }
    }

    override fun drawPath(path: Path, paint: Paint) {
        // Other Path types are ignored because only SvgPath supplies pathData.
        if (!(path is SvgPath)) return
        // The alpha byte is masked off here and written as opacity instead, e.g. color 0x80FF0000
        // gives #FF0000 and opacity 128/255, about 0.502.
        val rgb = String.format("#%06X", (0xFFFFFF and paint.color))
        val opacity = (paint.alpha.toFloat()/255f).toFloat()

        val pathAttribs =(if (paint.style == Paint.Style.FILL || paint.style == Paint.Style.FILL_AND_STROKE) "fill=\"$rgb\" " else "") +
                (if (paint.style == Paint.Style.STROKE || paint.style == Paint.Style.FILL_AND_STROKE) {
                    val noFill = if (paint.style == Paint.Style.STROKE) "fill = \"none\"" else ""
                    val strokeCap = paint.strokeCap.let {
                        when (it) {
                            Paint.Cap.SQUARE -> "square"
                            Paint.Cap.ROUND -> "round"
                            else -> "butt"
                        }
                    }
                    "stroke=\"$rgb\" stroke-width=\"${paint.strokeWidth}\" stroke-linecap=\"$strokeCap\" $noFill"
                } else "")

        val nextPath = "<path d=\"${path.pathData}\" $pathAttribs opacity=\"$opacity\"/>"
        elements.add(nextPath)
    }

    override fun drawText(text: String?, x: Float, y: Float, paint: Paint?) {
        val opacity = ((paint?.alpha ?: 255).toFloat()/255f).toFloat()
        // With a null paint, 0xFF000000 masks down to #000000 with opacity 1, so the text is
        // opaque black.
        val colorLong: Long = paint?.color?.toLong() ?: 0xFF000000
        val colorInt: Int = colorLong.toInt()
        val rgb = String.format("#%06X", (0xFFFFFF and colorInt))
        // Escape the text so it cannot break out of the SVG markup
        val escapedText = "$text".replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val textElement = "<text x=\"$x\" y=\"$y\" font-family=\"Roboto,Helvetica,sans-serif\" font-weight=\"bold\" font-size=\"${paint?.textSize}\" fill=\"$rgb\" opacity=\"$opacity\">" + escapedText + "</text>"
        elements.add(textElement)
    }

}
