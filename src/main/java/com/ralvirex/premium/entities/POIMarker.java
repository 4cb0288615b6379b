package com.ralvirex.premium.entities;

import com.google.android.gms.maps.model.Marker;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;

/**
 * A taxi shown on the map: the point of interest the server sent and the marker drawn for it.
 */
public class POIMarker {

    private NewFormatPointOfInterest mPOI;
    private Marker mMarker;

    public void setPOI(NewFormatPointOfInterest poi) {
        mPOI = poi;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }
}
