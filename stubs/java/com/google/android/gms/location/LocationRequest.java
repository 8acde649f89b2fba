// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, needs Play services).
package com.google.android.gms.location;

/**
 * What a caller asks of location updates: how often, after how much movement and how accurate.
 */
public class LocationRequest {

    /**
     * Asks for the most accurate position the device can give (satellite fixes).
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * All start at zero; the library defaults to balanced-power priority and a one-hour interval.
     */
    private int mPriority;
    private long mInterval;
    private long mFastestInterval;
    private float mSmallestDisplacement;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * The wished time between updates, in milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * Updates never come faster than this, in milliseconds.
     */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    /**
     * Updates come only after the device moved at least this far, in meters.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    int priority() {
        return mPriority;
    }

    long interval() {
        return mInterval;
    }

    long fastestInterval() {
        return mFastestInterval;
    }

    float smallestDisplacement() {
        return mSmallestDisplacement;
    }
}
