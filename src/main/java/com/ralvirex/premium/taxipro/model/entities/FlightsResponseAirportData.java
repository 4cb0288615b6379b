/*
 * Gson fills an airport from the Code, Name, CityName, CountryName, Latitude and Longitude keys,
 * and the class only reads them. Ordering uses the city and then the airport name, while equality
 * and the hash use the code alone. So two airports can compare as 0 and still be unequal.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An airport of a flight. Airports are equal when their codes are; they sort by city name and
 * then by airport name, as the departure list shows them.
 */
public class FlightsResponseAirportData implements Comparable<FlightsResponseAirportData> {
    @SerializedName("Code")
    private String code;

    @SerializedName("Name")
    private String name;

    @SerializedName("CityName")
    private String cityName;

    @SerializedName("CountryName")
    private String countryName;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    @Override
    public int compareTo(FlightsResponseAirportData other) {
        // Two London airports tie on the city, so "Gatwick" comes before "Heathrow" by name.
        int order = compareText(cityName, other.cityName);
        return order != 0 ? order : compareText(name, other.name);
    }

    /**
     * Ignores case; a missing text sorts first.
     */
    private static int compareText(String first, String second) {
        if (first == null || second == null) {
            // null against "Leeds" gives -1, "Leeds" against null gives 1, and two nulls give 0.
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareToIgnoreCase(second);
    }

    @Override
    public boolean equals(Object other) {
        // Also false for null, since null is no instance.
        if (!(other instanceof FlightsResponseAirportData)) {
            return false;
        }
        String otherCode = ((FlightsResponseAirportData) other).code;
        // Two airports without a code are equal.
        return code == null ? otherCode == null : code.equals(otherCode);
    }

    @Override
    public int hashCode() {
        // Hashes the code only, in step with equals.
        return code == null ? 0 : code.hashCode();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
