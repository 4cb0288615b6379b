package com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata;

import com.google.gson.annotations.SerializedName;

/**
 * The part of a route between two points asked for: its distance in metres and its duration in
 * seconds.
 */
public class Leg {
    @SerializedName("Distance")
    private TextValue distance;

    @SerializedName("Duration")
    private TextValue duration;

    public TextValue getDistance() {
        return distance;
    }

    public TextValue getDuration() {
        return duration;
    }
}
