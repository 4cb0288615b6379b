/*
 * Gson fills both coordinates from Latitude and Longitude; there are no setters, and an absent key
 * leaves 0.0.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A point given by latitude and longitude.
 */
public class Coord {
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
