/*
 * Animates a map marker toward each newly reported position instead of jumping there. Each
 * postNewPosition stops the previous animation thread and splits the move into 100 ms steps
 * according to the time since the last post. It then starts a thread that advances the shared
 * x1/y1 fields and posts one marker update per step to the UI thread. x holds longitude and y
 * latitude, as the LatLng calls show.
 */
package com.ralvirex.premium.util;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SmoothLocationTracker {

    private double x1;
    private double y1;
    private Marker mMarker;
    private int mUniqueCabId;
    private long t1;
    private final long duration = 100;
    /**
     * Static, so one flag is shared by every tracker instance; cancelAll on any of them ends all
     * running animation loops.
     */
    private static volatile boolean EXIT_LOOP = false;
    private Activity mActivity;
    private Thread mThread;

    public SmoothLocationTracker(Activity ui, int uniqueCabId, double x, double y, Marker marker) {
        EXIT_LOOP = false;
        mActivity = ui;
        mUniqueCabId = uniqueCabId;
        x1 = x;
        y1 = y;
        mMarker = marker;
        t1 = System.currentTimeMillis();
        mMarker.setPosition(new LatLng(y1, x1));
    }

    /**
     * Moves the position by a fixed velocity once per step for timer steps, stopping early if the
     * flag is set or the marker is null.
     */
    private class UpdateMarker implements Runnable {

        private double x_velocity;
        private double y_velocity;
        private int timer;
        private Runnable updateUI;

        UpdateMarker(double vx, double vy, int t) {
            x_velocity = vx;
            y_velocity = vy;
            timer = t;
            updateUI = new Runnable() {
                @Override
                public void run() {
                    mMarker.setPosition(new LatLng(y1, x1));
                }
            };
        }

        @Override
        public void run() {
            while (!EXIT_LOOP && timer > 0 && mMarker != null) {
                long sleepTimer = System.currentTimeMillis();
                x1 = x1 + x_velocity;
                y1 = y1 + y_velocity;
                mActivity.runOnUiThread(updateUI);
                timer--;
                try {
                    // Sleeps only for what remains of the 100 ms period after this step's work,
                    // keeping the step rate steady.
                    Thread.sleep(duration - (System.currentTimeMillis() - sleepTimer));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void postNewPosition(int uniqueCabId, double newX, double newY) {

        // We kill the previous thread if it's alive
        if (mThread != null) {
            EXIT_LOOP = true;
            while (mThread.isAlive()) {
            }
            EXIT_LOOP = false;
        }

        // A different cab id resets the position to the new point, so the step deltas are zero and
        // the marker is simply placed there.
        if (uniqueCabId != mUniqueCabId) {
            x1 = newX;
            y1 = newY;
            mUniqueCabId = uniqueCabId;
        }
        long t2 = System.currentTimeMillis();

        // We calculate how many increment should be done to move from previous position to new position
        // by dividing the difference between previous time and current time (as a delta) and divide by
        // animation duration, and at least one, so that the marker reaches the new position
        int t = Math.max(1, (int) ((t2 - t1) / duration));
        double dx = newX - x1;
        double dy = newY - y1;
        double vx = dx / t;
        double vy = dy / t;

        UpdateMarker updater = new UpdateMarker(vx, vy, t);
        mThread = new Thread(updater);
        mThread.start();
        t1 = t2;
    }

    public void cancelAll() {
        EXIT_LOOP = true;
    }

}
