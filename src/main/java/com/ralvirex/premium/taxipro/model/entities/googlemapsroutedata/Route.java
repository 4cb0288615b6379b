package com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A route between the points asked for: the box around it, its legs and the points to draw.
 */
public class Route {
    @SerializedName("Bounds")
    private Bounds bounds;

    @SerializedName("Legs")
    private List<Leg> legs;

    @SerializedName("OverviewPolyLine")
    private OverviewPolyLine overviewPolyLine;

    public Bounds getBounds() {
        return bounds;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public OverviewPolyLine getOverviewPolyLine() {
        return overviewPolyLine;
    }
}
