/*
 * Holds one captured signature: a timestamp, PDF and PNG bytes, XML and SVG strings, an optional
 * hash, a frame and nested raw point lists.
 */
package com.solvilix.t1autograph

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from these constructor properties.
 */
@SuppressLint("ParcelCreator")
@Keep
@Parcelize
data class T1Signature(
        var timestamp: Long,
        var pdfData: ByteArray? = null,
        var pngData: ByteArray = ByteArray(0),
        var xmlString: String = "",
        var svgString: String = "",
        var hashString: String? = null,
        var frame: Rect = Rect(),
        var rawPoints: MutableList<MutableList<T1SignaturePoint>> = mutableListOf()
) : Parcelable
