package com.ralvirex.premium.taxipro.model.entities;

/**
 * A point of a route to ask for.
 */
public class MapPoint {
    private double latitude;

    private double longitude;

    public MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
