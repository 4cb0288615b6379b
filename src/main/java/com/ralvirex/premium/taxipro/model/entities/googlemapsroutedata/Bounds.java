/*
 * Gson fills both corners from the Northeast and Southwest keys; either corner stays null when the
 * reply lacks that key.
 */
package com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata;

import com.google.gson.annotations.SerializedName;

/**
 * The box around a route.
 */
public class Bounds {
    @SerializedName("Northeast")
    private LatLng northeast;

    @SerializedName("Southwest")
    private LatLng southwest;

    public LatLng getNortheast() {
        return northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }
}
