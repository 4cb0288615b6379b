package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The area a vendor (fleet) serves: a circle around its centre, the radius in metres.
 */
public class VendorCoverage {
    @SerializedName("Id")
    private int id;

    @SerializedName("Centre")
    private Coord centre;

    @SerializedName("Radius")
    private double radius;

    public int getId() {
        return id;
    }

    public Coord getCentre() {
        return centre;
    }

    public double getRadius() {
        return radius;
    }
}
