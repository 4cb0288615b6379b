// Stand-in for Google Play services' maps model (no map SDK runs here): a polyline kept by the
// GoogleMap stand-in, with its points and look; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<Polyline> mMap;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;
    private final boolean mGeodesic;

    /** Made by GoogleMap.addPolyline, which passes the collection the map keeps its lines in. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        mMap = map;
        mPoints = new ArrayList<>(options.points);
        mColor = options.color;
        mWidth = options.width;
        mGeodesic = options.geodesic;
    }

    public void remove() {
        mMap.remove(this);
    }
}
