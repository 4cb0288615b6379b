package com.ralvirex.premium.taxipro.model.entities;

import android.location.Location;

import java.util.Comparator;

/**
 * Orders addresses by their distance from a given point, the nearest first.
 */
public class DistanceComparator implements Comparator<NewFormatAddress> {

    private final double latitude;
    private final double longitude;

    public DistanceComparator(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int compare(NewFormatAddress first, NewFormatAddress second) {
        return Float.compare(distanceTo(first), distanceTo(second));
    }

    /**
     * The distance in metres from the given point.
     */
    private float distanceTo(NewFormatAddress address) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), distance);
        return distance[0];
    }
}
