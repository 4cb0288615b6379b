// Stand-in for Google Play services' LocationRequest (the Play services app can't run here): how
// often and how precisely FusedLocationApi asks Android's LocationManager for updates. Updates
// come at most every fastest interval; the interval itself is not used.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mFastestInterval;
    private int mPriority;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public int getPriority() {
        return mPriority;
    }
}
