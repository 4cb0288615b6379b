/*
 * Gson fills both fields from the AirlineCode and AirlineName keys, and nothing in the class
 * writes them afterwards.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An airline found by the airline search.
 */
public class AirlineResponseData {
    @SerializedName("AirlineCode")
    private String airlineCode;

    @SerializedName("AirlineName")
    private String airlineName;

    public String getAirlineCode() {
        return airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }
}
