/*
 * Finds the point reached by travelling a distance in meters along a heading in degrees clockwise
 * from north on a spherical Earth.
 */
package de.velnerex.crm.module.circumSearch;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {

    // Earth's radius, in meters.
    static final double EARTH_RADIUS = 6371009;

    private SphericalUtil() {
    }

    /**
     * Distance becomes an angle in radians; from 0,0 heading 0 with 111195 m, about EARTH_RADIUS
     * times π/180, the result is latitude 1, longitude 0.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        distance /= EARTH_RADIUS;
        heading = Math.toRadians(heading);
        double n1 = Math.cos(distance);
        double n2 = Math.sin(distance);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double lat2 = Math.asin(n1 * Math.sin(lat1) + n2 * Math.cos(lat1) * Math.cos(heading));
        double lng2 = lng1 + Math.atan2(Math.sin(heading) * n2 * Math.cos(lat1), n1 - Math.sin(lat1) * Math.sin(lat2));

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
