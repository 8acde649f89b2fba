// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (play-services-base, not on the class path).
// Play services are not on these machines; location and maps are served by the stand-ins of this tree, which
// read the device's LocationManager, so availability is answered from that.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;

/**
 * Answers whether the location and map services can be used on this device, and builds the dialog that tells the
 * user when they cannot.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Returns {@link ConnectionResult#SUCCESS} when the device has a location service, otherwise
     * {@link ConnectionResult#SERVICE_MISSING}.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        Object locationManager = context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager instanceof LocationManager ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /**
     * Builds (without showing) a dialog naming the error. The request code is kept for the caller's bookkeeping:
     * there is nothing to install here, so the dialog only informs.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // requestCode is ignored. Unlike the library's dialog, this one never starts an install or
        // update.
        return new AlertDialog.Builder(activity)
                .setMessage("Location services unavailable: " + GooglePlayServicesUtilLight.getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
