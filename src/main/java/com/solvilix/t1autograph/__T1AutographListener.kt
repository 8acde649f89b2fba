/*
 * Implements T1AutographListener by forwarding each callback to a lambda registered through the
 * same-named overload that takes a function. A callback does nothing until its lambda is set, and
 * registering again replaces the earlier lambda.
 */
package com.solvilix.t1autograph

import androidx.annotation.Keep

@Keep
class __T1AutographListener: T1AutographListener {
    private var _onCompleteWithSignature: ((T1Autograph, T1Signature) -> Unit)? = null

    /**
     * The two-argument form is the interface callback, while the single-lambda overload below only
     * stores the handler.
     */
    override fun onCompleteWithSignature(autograph: T1Autograph, signature: T1Signature) {
        _onCompleteWithSignature?.invoke(autograph, signature)
    }

    fun onCompleteWithSignature(listener: (T1Autograph, T1Signature) -> Unit) {
        this._onCompleteWithSignature = listener
    }

    private var _onCancel: ((T1Autograph) -> Unit)? = null

    override fun onCancel(autograph: T1Autograph) {
        _onCancel?.invoke(autograph)
    }

    fun onCancel(listener: (T1Autograph) -> Unit) {
        this._onCancel = listener
    }

    private var _onLineEndWithSignaturePointCount: ((T1Autograph, Int) -> Unit)? = null

    override fun onLineEndWithSignaturePointCount(autograph: T1Autograph, pointCount: Int) {
        _onLineEndWithSignaturePointCount?.invoke(autograph, pointCount)
    }

    fun onLineEndWithSignaturePointCount(listener: (T1Autograph, Int) -> Unit) {
        this._onLineEndWithSignaturePointCount = listener
    }
}
