/*
 * A View that redraws its cached bitmap on every draw, so its content changes by replacing
 * bitmapCache; all three constructors route to an empty init hook.
 */
package com.solvilix.t1autograph

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep

@Keep
open class T1CanvasView : View {
  internal var paint = Paint()
  internal var frame = Rect()
  /**
   * Starts as a tiny 5x5 ARGB placeholder until other code replaces it.
   */
  internal var bitmapCache: Bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)

  constructor(context: Context) : super(context) {
    init(null, 0)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init(attrs, 0)
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
      context,
      attrs,
      defStyle
  ) {
    init(attrs, defStyle)
  }

  private fun init(attrs: AttributeSet?, defStyle: Int) {

  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val paint = paint
    val frame = frame
    frame.set(0, 0, width, height)

    // The same view-sized rect serves as both source and destination, so bitmap pixels map
    // one-to-one onto the view without scaling.
    canvas.drawBitmap(bitmapCache, frame, frame, paint)
  }

  override fun performClick(): Boolean {
    return super.performClick()
  }
}
