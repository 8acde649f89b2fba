package com.solvilix.t1autograph

import android.app.Activity

import androidx.annotation.Keep

/**
 * Kept so that code shrinking does not rename or strip members that callers reach through this
 * interface.
 */
@Keep
interface T1AutographInterface {

    var showGuideline : Boolean

    var buildNumber: Int
    var licenseCode: String?
    var clipSignatureToBounds: Boolean

    var listener: T1AutographListener?
    var customHash: String?

    var dateIncludesTime: Boolean
    var exportScale: Float

    var strokeWidth : Float
    var strokeColor : Int

    var showDate : Boolean
    var showHash : Boolean

    var velocityReduction: Float

    var drawOnlyWithStylus: Boolean

    /**
     * The Activity is read-only and is supplied by the implementation.
     */
    val activity: Activity

    /**
     * Reset the signature line, date, and hash to empty.
     */
    fun reset()


    fun autographInView(view: T1CanvasView)

    /**
     * Shows the given text in a modal.
     */
    fun showModal(modalDisplayString: String)

    /**
     * on Done button clicked
     */
    fun done()

    /**
     * on Cancel button clicked
     */
    fun cancel()

    /**
     * Configures the optional listener callbacks.
     */
    fun setOptionalListeners(block: __T1AutographListener.() -> Unit)
}
