// Stand-in for Google Play services' GoogleMap: no map is drawn here. It keeps the markers,
// circles and polylines the app adds and the camera position. moveCamera moves at once;
// animateCamera's move lands on the next turn of the main looper (there are no animation frames),
// then its callback is told, and a new move before that cancels it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    // Map size used for fitting bounds before the map's view has been laid out.
    private static final int UNMEASURED_SIZE_PX = 256;

    private final Fragment mFragment;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private Runnable mPendingMove;
    private CancelableCallback mPendingCallback;

    GoogleMap(Fragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, mCircles);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * This is a fixed 21, where Play services' maximum depends on the map type and the place.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelPendingMove();
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * durationMs is ignored, and the whole move lands on the next main-looper turn with no frames
     * between, unlike Play services, which animates over that time.
     */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelPendingMove();
        mPendingCallback = callback;
        mPendingMove = new Runnable() {
            @Override
            public void run() {
                mPendingMove = null;
                mPendingCallback = null;
                apply(update);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        mHandler.post(mPendingMove);
    }

    private void cancelPendingMove() {
        if (mPendingMove != null) {
            mHandler.removeCallbacks(mPendingMove);
            CancelableCallback callback = mPendingCallback;
            mPendingMove = null;
            mPendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void apply(CameraUpdate update) {
        View view = mFragment.getView();
        // A view not yet laid out is taken as 256 px square, where Play services throws for a
        // bounds move on a map that has no size yet.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : UNMEASURED_SIZE_PX;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : UNMEASURED_SIZE_PX;
        CameraPosition moved = update.move.apply(mCamera, width, height);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom));
        mCamera = new CameraPosition(moved.target, zoom);
    }
}
