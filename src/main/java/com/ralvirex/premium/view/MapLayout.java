package com.ralvirex.premium.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.util.MapScaleGestureDetector;

/**
 * Holds the map. It reports the first finger down (true) and the last finger up (false) to the
 * touch action, and hands pinches to the scale detector instead of the map, so zooming keeps the
 * map centre in place.
 */
public class MapLayout extends FrameLayout {

    private Action<Boolean> mTouchOverride;
    private MapScaleGestureDetector mScaleDetector;
    private boolean mScaling = false;

    public MapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchOverride(Action<Boolean> touchOverride) {
        mTouchOverride = touchOverride;
    }

    public void setMapScaleGestureDetector(MapScaleGestureDetector detector) {
        mScaleDetector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean gestureEnds = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mTouchOverride != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchOverride.run(true);
            } else if (gestureEnds) {
                mTouchOverride.run(false);
            }
        }

        if (mScaleDetector != null && ev.getPointerCount() > 1) {
            if (!mScaling) {
                // The map saw the first finger go down; it is told the gesture is over so that
                // it does not pan while the pinch zooms.
                mScaling = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            mScaleDetector.onTouchEvent(ev);
            return true;
        }
        if (mScaling) {
            // The fingers left after a pinch don't move the map.
            if (gestureEnds) {
                mScaling = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
