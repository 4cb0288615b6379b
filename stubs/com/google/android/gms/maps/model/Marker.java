// Stand-in for Google Play services' maps model (no map SDK runs here): a marker kept by the
// GoogleMap stand-in, with its position and icon; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final boolean mFlat;
    private final float mAnchorU;
    private final float mAnchorV;

    /** Made by GoogleMap.addMarker, which passes the collection the map keeps its markers in. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        mMap = map;
        mPosition = options.position;
        mIcon = options.icon;
        mFlat = options.flat;
        mAnchorU = options.anchorU;
        mAnchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void remove() {
        mMap.remove(this);
    }
}
