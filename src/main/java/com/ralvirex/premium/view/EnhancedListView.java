package com.ralvirex.premium.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways to dismiss them. Once swipe to dismiss is enabled,
 * a row (or the view inside it named by setSwipingLayout) follows the finger; let go beyond half
 * the list's width, the row's position goes to the dismiss callback, otherwise it slides back.
 * The should-swipe callback decides which rows may be swiped at all.
 */
public class EnhancedListView extends ListView {

    public enum SwipeDirection {
        BOTH
    }

    public interface OnShouldSwipeCallback {
        boolean onShouldSwipe(EnhancedListView listView, int position);
    }

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int reverseSortedPosition);
    }

    /**
     * What a dismiss callback may hand back to take the dismissal back; this list offers no undo,
     * so it is not used.
     */
    public interface Undoable {
    }

    private OnShouldSwipeCallback mShouldSwipeCallback;
    private OnDismissCallback mDismissCallback;
    private int mSwipingLayout = 0;
    private boolean mSwipeEnabled = false;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private View mSwipeView;
    private boolean mSwiping = false;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShouldSwipeCallback(OnShouldSwipeCallback callback) {
        mShouldSwipeCallback = callback;
    }

    public void setDismissCallback(OnDismissCallback callback) {
        mDismissCallback = callback;
    }

    /**
     * Rows swipe both ways, the only direction there is.
     */
    public void setSwipeDirection(SwipeDirection direction) {
    }

    public void setSwipingLayout(int viewId) {
        mSwipingLayout = viewId;
    }

    public void enableSwipeToDismiss() {
        mSwipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mDismissCallback == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startSwipe(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mSwipeView == null) {
                    break;
                }
                float deltaX = ev.getX() - mDownX;
                if (!mSwiping && Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The list stops treating the touch as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mSwipeView.setTranslationX(deltaX);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    float distance = ev.getX() - mDownX;
                    boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) > getWidth() / 2f;
                    int position = mDownPosition;
                    mSwipeView.setTranslationX(0);
                    resetSwipe();
                    if (dismiss) {
                        mDismissCallback.onDismiss(this, position);
                    }
                    return true;
                }
                resetSwipe();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startSwipe(MotionEvent ev) {
        resetSwipe();
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION
                || (mShouldSwipeCallback != null && !mShouldSwipeCallback.onShouldSwipe(this, position))) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View swipeView = mSwipingLayout != 0 ? row.findViewById(mSwipingLayout) : null;
        mSwipeView = swipeView != null ? swipeView : row;
        mDownPosition = position;
        mDownX = ev.getX();
        mDownY = ev.getY();
    }

    private void resetSwipe() {
        mSwipeView = null;
        mSwiping = false;
        mDownPosition = INVALID_POSITION;
    }
}
