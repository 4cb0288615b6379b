/*
 * Gson maps each field to the JSON key in its SerializedName, so the Java names can change freely
 * but the key strings must stay exactly as the server spells them. parseFromNewFormatAddress fills
 * one of these from a NewFormatAddress. It copies ids, coordinates and flags across and builds the
 * text fields through join, so a missing part leaves no stray comma. Everything else is plain get
 * and set.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An address in the form the server sends and takes: free text plus its parts and coordinates.
 * NewFormatAddress.parseFromOldAddress reads it; parseFromNewFormatAddress builds one back.
 */
public class Address {
    @SerializedName("AddressId")
    private String addressId;

    @SerializedName("AddressText")
    private String addressText;

    @SerializedName("Country")
    private String country;

    @SerializedName("FullStreetName")
    private String fullStreetName;

    @SerializedName("HouseNumberOrBusinessName")
    private String houseNumberOrBusinessName;

    /**
     * Primitive doubles: a reply without the key leaves 0.0, not null.
     */
    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("StreetName")
    private String streetName;

    @SerializedName("StreetText")
    private String streetText;

    /**
     * Written through setValidAddress, which the conversion calls, and sent to the server under
     * ValidAddress.
     */
    @SerializedName("ValidAddress")
    private boolean validAddress;

    /**
     * Builds the server form of an address: the house number or business name, the street, the
     * street with its town ("High St, Leeds") and the full text, which is the two display lines
     * joined by a comma ("12 High St, Leeds"). A null address gives null.
     */
    public static Address parseFromNewFormatAddress(NewFormatAddress address) {
        // A null input returns at once, so callers may pass an optional address without checking
        // it first.
        if (address == null) {
            return null;
        }

        Address result = new Address();
        result.setAddressId(address.getAddressId());
        result.setHouseNumberOrBusinessName(address.getBusinessNameOrHouseNumber());
        result.setStreetName(address.getStreet());
        // StreetText joins the street and the town; with street "High St" and no town it is just
        // "High St".
        result.setStreetText(join(address.getStreet(), address.getTown()));
        // AddressText joins the two display lines; when both are empty it is "" rather than null.
        result.setAddressText(join(address.getFirstLine(true), address.getSecondLine()));
        // FullStreetName gets the very same string as AddressText, so both keys carry identical
        // text.
        result.setFullStreetName(result.getAddressText());
        result.setLatitude(address.getLatitude());
        result.setLongitude(address.getLongitude());
        result.setCountry(address.getCountry());
        result.setValidAddress(address.isValidAddress());
        return result;
    }

    /**
     * Joins the non-empty parts with ", ".
     */
    private static String join(String first, String second) {
        // Only null and "" count as missing; a part made of spaces is kept and joined.
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + ", " + second;
        }
        // Both present gives "a, b"; one present gives that one alone; neither gives "", so the
        // result is never null.
        return hasFirst ? first : (hasSecond ? second : "");
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFullStreetName() {
        return fullStreetName;
    }

    public void setFullStreetName(String fullStreetName) {
        this.fullStreetName = fullStreetName;
    }

    public String getHouseNumberOrBusinessName() {
        return houseNumberOrBusinessName;
    }

    public void setHouseNumberOrBusinessName(String houseNumberOrBusinessName) {
        this.houseNumberOrBusinessName = houseNumberOrBusinessName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetText() {
        return streetText;
    }

    public void setStreetText(String streetText) {
        this.streetText = streetText;
    }

    public void setValidAddress(boolean validAddress) {
        this.validAddress = validAddress;
    }
}
