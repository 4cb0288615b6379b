package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A new position of the car tracked for a booking. TaxiPro reads the coordinates as fields.
 */
public class CarLocation {
    @SerializedName("EtaSeconds")
    private int etaSeconds;

    @SerializedName("Distance")
    private float distance;

    @SerializedName("LocationLatitude")
    public double locationLatitude;

    @SerializedName("LocationLongitude")
    public double locationLongitude;

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public float getDistance() {
        return distance;
    }
}
