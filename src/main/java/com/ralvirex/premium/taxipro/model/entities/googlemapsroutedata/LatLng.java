/*
 * Gson fills both values from the Latitude and Longitude keys; a missing key leaves 0.0 rather
 * than null, so it cannot be told from a real zero.
 */
package com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata;

import com.google.gson.annotations.SerializedName;

/**
 * A point of a route.
 */
public class LatLng {
    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
