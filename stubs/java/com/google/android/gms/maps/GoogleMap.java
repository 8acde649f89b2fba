// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, needs Play services and a maps key).
// Keeps the markers, circles and camera the code sets, draws them on its MapView in Web Mercator (without map
// tiles) and answers taps on markers, on the map and on the my-location button.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double EARTH_RADIUS = 6378137.0;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /**
         * Returning false lets the map center on the marker and show its info window.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        /**
         * Returning false lets the map center on the device's position.
         */
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final UiSettings mUiSettings;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<CircleOptions> mCircles = new ArrayList<>();
    private int mMapType = MAP_TYPE_NORMAL;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = MIN_ZOOM;
    private CameraUpdate mPendingBoundsUpdate;
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;

    GoogleMap(MapView view) {
        mView = view;
        mUiSettings = new UiSettings(view);
    }

    /**
     * Removes all markers and circles.
     */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mView.invalidate();
    }

    public void setMapType(int type) {
        // The type is stored but draw never reads it, so every type looks the same here, unlike
        // the real map, which changes its tiles with the type.
        mMapType = type;
        mView.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Shows the device's position on the map; needs a location permission, else throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
        mView.invalidate();
    }

    /**
     * Returns nothing here, while the real addCircle returns a Circle that can later be changed or
     * removed.
     */
    public void addCircle(CircleOptions options) {
        mCircles.add(options);
        mView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mView);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    /**
     * Moves the camera at once. A move to bounds made before the view has a size is applied when it gets one.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            // The real map throws IllegalStateException for a bounds move before layout. This stub
            // keeps the move instead and applies it from onSizeChanged once the view has a size.
            if (mView.getWidth() == 0 || mView.getHeight() == 0) {
                mPendingBoundsUpdate = update;
                return;
            }
            fitBounds(update.mBounds, update.mPadding);
        } else {
            mTarget = update.mTarget;
        }
        mPendingBoundsUpdate = null;
        mView.invalidate();
    }

    /**
     * Moves the camera; this map does not animate, so the move is done at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves the camera at once (the duration is not used) and then tells the callback, when one is given, that the
     * move has finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onFinish runs before this method returns, while the real map calls it only after the
            // animation ends.
            callback.onFinish();
        }
    }

    void onSizeChanged() {
        if (mPendingBoundsUpdate != null) {
            moveCamera(mPendingBoundsUpdate);
        }
    }

    LatLng getCameraTarget() {
        return mTarget;
    }

    float getCameraZoom() {
        return mZoom;
    }

    void setCamera(LatLng target, float zoom) {
        mTarget = target;
        mZoom = clampZoom(zoom);
        mView.invalidate();
    }

    private static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    private double worldSize(double zoom) {
        return 256.0 * density() * Math.pow(2, zoom);
    }

    private static double[] project(LatLng latLng, double worldSize) {
        double lat = Math.max(-85.0511, Math.min(85.0511, latLng.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (latLng.longitude + 180.0) / 360.0 * worldSize;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    private static LatLng unproject(double x, double y, double worldSize) {
        double lng = x / worldSize * 360.0 - 180.0;
        lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * y / worldSize);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        double world = worldSize(0);
        double[] sw = project(bounds.southwest, world);
        double[] ne = project(bounds.northeast, world);
        if (ne[0] < sw[0]) {
            // bounds across the antimeridian
            ne[0] += world;
        }
        double spanX = ne[0] - sw[0];
        double spanY = sw[1] - ne[1];
        double availableX = Math.max(1, mView.getWidth() - 2 * padding);
        double availableY = Math.max(1, mView.getHeight() - 2 * padding);
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, Math.log(availableX / spanX) / Math.log(2));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, Math.log(availableY / spanY) / Math.log(2));
        }
        mZoom = clampZoom(zoom);
        mTarget = unproject((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, world);
    }

    private float[] toScreen(LatLng latLng) {
        double world = worldSize(mZoom);
        double[] point = project(latLng, world);
        double[] center = project(mTarget, world);
        double dx = point[0] - center[0];
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        return new float[]{(float) (mView.getWidth() / 2.0 + dx), (float) (mView.getHeight() / 2.0 + point[1] - center[1])};
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize(mZoom);
        double[] center = project(mTarget, world);
        return unproject(center[0] + x - mView.getWidth() / 2.0, center[1] + y - mView.getHeight() / 2.0, world);
    }

    private RectF myLocationButton() {
        float d = density();
        float size = 40 * d;
        float margin = 12 * d;
        return new RectF(mView.getWidth() - margin - size, margin, mView.getWidth() - margin, margin + size);
    }

    private boolean myLocationButtonShown() {
        return mMyLocationEnabled && mUiSettings.mMyLocationButtonEnabled;
    }

    private Location deviceLocation() {
        Object service = mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!(service instanceof LocationManager)) {
            return null;
        }
        LocationManager lm = (LocationManager) service;
        Location newest = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    private static Bitmap iconOf(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap() : BitmapDescriptorFactory.defaultMarker(0f).getBitmap();
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEC, 0xEA, 0xE4));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double world = worldSize(mZoom);

        for (CircleOptions circle : mCircles) {
            if (circle.getCenter() == null) {
                continue;
            }
            float[] center = toScreen(circle.getCenter());
            double metersPerPixel = Math.cos(Math.toRadians(circle.getCenter().latitude)) * 2 * Math.PI * EARTH_RADIUS / world;
            float radius = (float) (circle.getRadius() / metersPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(center[0], center[1], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(center[0], center[1], radius, paint);
        }

        if (mMyLocationEnabled) {
            // The dot uses the last known position, read again at each redraw. Nothing here
            // redraws the view when the device moves, whereas the real my-location layer follows
            // location updates.
            Location location = deviceLocation();
            if (location != null) {
                float[] point = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
                canvas.drawCircle(point[0], point[1], 7 * density(), paint);
            }
        }

        for (Marker marker : mMarkers) {
            Bitmap icon = iconOf(marker);
            float[] point = toScreen(marker.getPosition());
            canvas.drawBitmap(icon, point[0] - icon.getWidth() / 2f, point[1] - icon.getHeight(), null);
        }

        if (myLocationButtonShown()) {
            RectF button = myLocationButton();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(button, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density());
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(button.centerX(), button.centerY(), button.width() / 4, paint);
        }
    }

    /**
     * A tap at view coordinates: the my-location button, else the topmost marker under it, else the map.
     */
    void onTap(float x, float y) {
        if (myLocationButtonShown() && myLocationButton().contains(x, y)) {
            boolean handled = mMyLocationButtonClickListener != null && mMyLocationButtonClickListener.onMyLocationButtonClick();
            if (!handled) {
                Location location = deviceLocation();
                if (location != null) {
                    animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            }
            return;
        }

        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            Bitmap icon = iconOf(marker);
            float[] point = toScreen(marker.getPosition());
            RectF area = new RectF(point[0] - icon.getWidth() / 2f, point[1] - icon.getHeight(), point[0] + icon.getWidth() / 2f, point[1]);
            if (area.contains(x, y)) {
                boolean handled = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
                if (!handled) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
                return;
            }
        }

        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
