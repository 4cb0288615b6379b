/*
 * Gson fills a car from a booking reply. The ETA, distance, coordinates and time have setters, so
 * code can overwrite them afterwards. The driver and vehicle texts are read-only once decoded.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * The car sent to a booking: where it is, how far (in the distance units of the agent) and how
 * many seconds it is from the passenger, and who and what it is.
 */
public class CarDetails {
    /**
     * In seconds; 0 when the key is missing, as for every primitive field here.
     */
    @SerializedName("EtaSeconds")
    private int etaSeconds;

    @SerializedName("Distance")
    private float distance;

    /**
     * Coordinates are doubles, so an absent key gives 0.0, which is also a real place on the map.
     */
    @SerializedName("LocationLatitude")
    private double locationLatitude;

    @SerializedName("LocationLongitude")
    private double locationLongitude;

    /**
     * Set-only in this class; Gson writes and reads it under LocationDateTime.
     */
    @SerializedName("LocationDateTime")
    private Calendar locationDateTime;

    @SerializedName("DriverName")
    private String driverName;

    @SerializedName("VehicleDescription")
    private String vehicleDescription;

    @SerializedName("VehicleRegistration")
    private String vehicleRegistration;

    public int getEtaSeconds() {
        return etaSeconds;
    }

    /**
     * Accepts any value, including negative seconds; nothing here checks the range.
     */
    public void setEtaSeconds(int etaSeconds) {
        this.etaSeconds = etaSeconds;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setLocationDateTime(Calendar locationDateTime) {
        this.locationDateTime = locationDateTime;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getVehicleDescription() {
        return vehicleDescription;
    }

    public String getVehicleRegistration() {
        return vehicleRegistration;
    }
}
