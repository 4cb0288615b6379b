// Stand-in for Google Play services' maps model (no map SDK runs here): a circle kept by the
// GoogleMap stand-in, with its centre, radius, colours and visibility.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<Circle> mMap;
    private final LatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;
    private boolean mVisible;

    /** Made by GoogleMap.addCircle, which passes the collection the map keeps its circles in. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        mMap = map;
        mCenter = options.center;
        mRadius = options.radius;
        mFillColor = options.fillColor;
        mStrokeColor = options.strokeColor;
        mStrokeWidth = options.strokeWidth;
        mVisible = options.visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMap.remove(this);
    }
}
