package com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The points of the line that draws a route.
 */
public class OverviewPolyLine {
    @SerializedName("Points")
    private List<LatLng> points;

    public List<LatLng> getPoints() {
        return points;
    }
}
