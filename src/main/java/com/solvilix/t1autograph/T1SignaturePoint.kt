/*
 * Captures one touch sample from a MotionEvent, at a historical index or, when the index is
 * negative, at the event's current values, plus velocity, acceleration, diameter and id. The init
 * block fills location, timestamp, angles and pressure through the ForMotionEvent helpers.
 * updateVelocityAndAccelerationWithPreviousPoint then derives motion relative to an earlier point.
 * writeToParcel and SignaturePointCreator write and read the fields in one fixed order.
 */
package com.solvilix.t1autograph

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Suppress("OVERRIDING_WRITE_TO_PARCEL_IS_NOT_ALLOWED", "CREATOR_DEFINITION_IS_NOT_ALLOWED")
@Keep
@Parcelize
class T1SignaturePoint(
    private val event: MotionEvent?,
    private val historicalIndex: Int,
    var location: PointF = PointF(),
    var velocity: PointF = PointF(),
    var acceleration: PointF = PointF(),
    var timestamp: Long = 0,
    var azimuthAngle: Float = 0f,
    var altitudeAngle: Float = 0f,
    var pressure: Float = 0f,
    var diameter: Float = 0f,
    var id: Long = 0
) : Parcelable {

    /**
     * Runs after the constructor arguments are stored, so when an event is present these overwrite
     * any location, timestamp, angles or pressure passed in, including values read back from a Parcel.
     */
    init {
        if (event != null) {
            location = locationForMotionEvent(event, historicalIndex)
            timestamp = timestampForMotionEvent(event, historicalIndex)
            azimuthAngle = azimuthAngleForMotionEvent(event, historicalIndex)
            altitudeAngle = altitudeAngleForMotionEvent(event, historicalIndex)
            pressure = pressureForMotionEvent(event, historicalIndex)
        }
    }

    /**
     * Like the helpers below it, this reads the historical sample for any index of zero or more
     * and the current sample for any negative index, and returns zero when there is no event.
     */
    internal fun locationForMotionEvent(event: MotionEvent?, historicalIndex: Int): PointF {
        event?.let {
            if (historicalIndex >= 0) return PointF(
                it.getHistoricalX(historicalIndex),
                it.getHistoricalY(historicalIndex)
            )
            return PointF(it.x, it.y)
        }
        return PointF(0f, 0f)
    }

    internal fun azimuthAngleForMotionEvent(event: MotionEvent?, historicalIndex: Int): Float {
        event?.let {
            if (historicalIndex >= 0) return it.getHistoricalAxisValue(
                MotionEvent.AXIS_ORIENTATION,
                historicalIndex
            )
            // Both branches read the first pointer only; the two-argument historical form also
            // refers to pointer 0.
            return it.getAxisValue(MotionEvent.AXIS_ORIENTATION, 0)
        }
        return 0f
    }

    internal fun altitudeAngleForMotionEvent(event: MotionEvent?, historicalIndex: Int): Float {
        event?.let {
            if (historicalIndex >= 0) return it.getHistoricalAxisValue(
                MotionEvent.AXIS_TILT,
                historicalIndex
            )
            return it.getAxisValue(MotionEvent.AXIS_TILT, 0)
        }
        return 0f
    }

    internal fun pressureForMotionEvent(event: MotionEvent?, historicalIndex: Int): Float {
        event?.let {
            if (historicalIndex >= 0) return it.getHistoricalPressure(historicalIndex)
            return it.pressure
        }

        return 0f
    }

    internal fun timestampForMotionEvent(event: MotionEvent?, historicalIndex: Int): Long {
        event?.let {
            if (historicalIndex >= 0) return it.getHistoricalEventTime(historicalIndex)
            return it.eventTime
        }

        return 0
    }

    /**
     * The PointF objects are shared, not duplicated, so in-place changes to velocity or
     * acceleration made later through either point show in both.
     */
    fun copy(): T1SignaturePoint {
        // A null event keeps init from reading anything, so the fields set below are the only
        // source of values.
        val result = T1SignaturePoint(null, 0)
        result.location = this.location
        result.velocity = this.velocity
        result.acceleration = this.acceleration
        result.timestamp = this.timestamp
        result.azimuthAngle = this.azimuthAngle
        result.altitudeAngle = this.altitudeAngle
        result.pressure = this.pressure
        result.diameter = this.diameter
        result.id = this.id
        return result
    }

    internal fun updateVelocityAndAccelerationWithPreviousPoint(
        p: T1SignaturePoint,
        deviceDpi: Float
    ) {
        // Event times are in milliseconds, so dividing by 1000 gives seconds; a zero or negative
        // gap leaves velocity and acceleration as they were.
        val timeDiff = timestamp - p.timestamp
        if (timeDiff > 0) {
            val timeDiffSec = timeDiff / 1000.0f
            // Converts pixels to meters, at 0.0254 m per inch: at 160 dpi a pixel is 0.00015875 m,
            // so a 100-pixel move in 50 ms gives 0.015875 / 0.05 = 0.3175 m/s.
            val dpiToMeters = 1 / deviceDpi * 0.0254f
            velocity.x = (location.x - p.location.x) * dpiToMeters / timeDiffSec
            velocity.y = (location.y - p.location.y) * dpiToMeters / timeDiffSec
            // Uses the velocity already stored on p; if p was never updated, that is its default
            // zero vector.
            acceleration.x = (velocity.x - p.velocity.x) / timeDiffSec
            acceleration.y = (velocity.y - p.velocity.y) / timeDiffSec
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            if (event != null) {
                // The 1 or 0 flag tells createFromParcel whether a MotionEvent follows.
                writeInt(1)
                event.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            // These writes must stay in the order in which createFromParcel reads them back.
            writeInt(historicalIndex)
            writeParcelable(location, flags)
            writeParcelable(velocity, flags)
            writeParcelable(acceleration, flags)
            writeLong(timestamp)
            writeFloat(azimuthAngle)
            writeFloat(altitudeAngle)
            writeFloat(pressure)
            writeFloat(diameter)
            writeLong(id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class SignaturePointCreator : Parcelable.Creator<T1SignaturePoint> {
        override fun createFromParcel(parcel: Parcel): T1SignaturePoint {
            return with(parcel) {
                // Kotlin evaluates the arguments left to right, which makes the reads match the
                // write order.
                T1SignaturePoint(
                    if (readInt() != 0) MotionEvent.CREATOR.createFromParcel(this) else null,
                    readInt(),
                    readParcelable<PointF>(T1SignaturePoint::class.java.classLoader)!!,
                    readParcelable<PointF>(T1SignaturePoint::class.java.classLoader)!!,
                    readParcelable<PointF>(T1SignaturePoint::class.java.classLoader)!!,
                    readLong(),
                    readFloat(),
                    readFloat(),
                    readFloat(),
                    readFloat(),
                    readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<T1SignaturePoint?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the name the Parcelable mechanism looks up.
         */
        @JvmField
        val CREATOR = SignaturePointCreator()
    }
    fun description(): String {
        return "touch at x: ${location.x}, y: ${location.y}, vx: ${velocity.x}, vy: ${velocity.y}, ax: ${acceleration.x}, ay: ${acceleration.y}, t: $timestamp, azimuth: $azimuthAngle, altitude: $altitudeAngle, p: $pressure, d: $diameter, id: $id"
    }
}
