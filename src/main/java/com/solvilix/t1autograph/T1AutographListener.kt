/*
 * Callbacks reporting a line's end with a point count, a completed signature, or cancellation.
 */
package com.solvilix.t1autograph

import androidx.annotation.Keep

@Keep
interface T1AutographListener {
    fun onLineEndWithSignaturePointCount(autograph: T1Autograph, count: Int)
    fun onCompleteWithSignature(autograph: T1Autograph, signature: T1Signature)
    fun onCancel(autograph: T1Autograph)
}
