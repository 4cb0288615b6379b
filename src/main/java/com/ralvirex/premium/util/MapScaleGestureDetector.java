package com.ralvirex.premium.util;

import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

/**
 * Turns a two-finger pinch into zoom steps about the centre of the map, so the pickup pin in the
 * centre stays on the same place while the user zooms. Doubling the finger distance zooms in one
 * level.
 */
public class MapScaleGestureDetector {

    private final GoogleMap mMap;
    private float mPreviousSpan = 0f;

    public MapScaleGestureDetector(GoogleMap map) {
        mMap = map;
    }

    /**
     * Returns true while two or more fingers are down, meaning the event belongs to the pinch.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_CANCEL) {
            mPreviousSpan = 0f;
            return false;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (action == MotionEvent.ACTION_MOVE && mPreviousSpan > 0f && span > 0f) {
            float zoomChange = (float) (Math.log(span / mPreviousSpan) / Math.log(2));
            mMap.moveCamera(CameraUpdateFactory.zoomBy(zoomChange));
        }
        // Lifting one of three or more fingers leaves a pinch whose distance starts afresh.
        mPreviousSpan = action == MotionEvent.ACTION_POINTER_UP ? 0f : span;
        return true;
    }
}
