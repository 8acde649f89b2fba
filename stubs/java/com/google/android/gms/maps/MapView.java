// Stand-in for com.google.android.gms.maps.MapView (play-services-maps, needs Play services and a maps key).
// A plain view that draws its GoogleMap (markers, circles, camera) and passes taps to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * A view showing one {@link GoogleMap}.
 */
public class MapView extends FrameLayout {

    private static final String STATE_LATITUDE = "com.google.android.gms.maps.MapView.latitude";
    private static final String STATE_LONGITUDE = "com.google.android.gms.maps.MapView.longitude";
    private static final String STATE_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final GoogleMap mMap = new GoogleMap(this);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDestroyed;
    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * Restores the camera saved by {@link #onSaveInstanceState(Bundle)}, when a state is given.
     */
    public void onCreate(Bundle savedInstanceState) {
        mDestroyed = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mMap.setCamera(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE), savedInstanceState.getDouble(STATE_LONGITUDE)),
                    savedInstanceState.getFloat(STATE_ZOOM));
        }
    }

    /**
     * Hands the map to the callback on the main thread, after this call returns.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    /**
     * The map draws on the UI thread when the view is drawn, so there is nothing to resume.
     */
    public void onResume() {
    }

    /**
     * The map draws on the UI thread when the view is drawn, so there is nothing to pause.
     */
    public void onPause() {
    }

    /**
     * Map callbacks that are still waiting are not called any more.
     */
    public void onDestroy() {
        mDestroyed = true;
    }

    /**
     * The map holds no caches that could be freed.
     */
    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = mMap.getCameraTarget();
        outState.putDouble(STATE_LATITUDE, target.latitude);
        outState.putDouble(STATE_LONGITUDE, target.longitude);
        outState.putFloat(STATE_ZOOM, mMap.getCameraZoom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.onSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mMap.draw(canvas);
    }

    /**
     * Only a tap reaches the map in this stub; unlike the library's MapView, drags and pinches
     * neither pan nor zoom the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    performClick();
                    mMap.onTap(event.getX(), event.getY());
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
