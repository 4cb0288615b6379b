/*
 * Gson fills an offer from a search or confirmation reply, and setBookingReference is the only way
 * code changes a field afterwards. Numeric and boolean fields are primitives, so a key the reply
 * leaves out reads as 0 or false, never null. The nested SagePay3DAuth and the strings stay null
 * instead.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An offer of a vendor for a booking: its price and ETA when searched, and its booking id and
 * reference once confirmed.
 */
public class BookingOffer {
    @SerializedName("OfferId")
    private int offerId;

    /**
     * Whether the vendor can take the booking; failureReason carries the server's text alongside
     * it.
     */
    @SerializedName("Available")
    private boolean available;

    @SerializedName("FailureReason")
    private String failureReason;

    /**
     * bookingId and bookingReference are filled by a confirmation; in a reply without the key the
     * id reads 0.
     */
    @SerializedName("BookingId")
    private int bookingId;

    @SerializedName("BookingReference")
    private String bookingReference;

    @SerializedName("CabExchangeVendorId")
    private int cabExchangeVendorId;

    @SerializedName("VendorName")
    private String vendorName;

    @SerializedName("VendorPhone")
    private String vendorPhone;

    @SerializedName("EtaSeconds")
    private int etaSeconds;

    @SerializedName("Price")
    private float price;

    /**
     * Surcharge is a separate float, and nothing here adds it to the price.
     */
    @SerializedName("Surcharge")
    private float surcharge;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("PricingMethod")
    private String pricingMethod;

    /**
     * Kept as the server's text, unlike the float price, so it is passed on here without parsing.
     */
    @SerializedName("PreAuthPrice")
    private String preAuthPrice;

    @SerializedName("SagePay3DAuth")
    private SagePay3DAuth sagePay3DAuth;

    /**
     * The same ETA as getEtaSeconds.
     */
    public int getEtaInSeconds() {
        return etaSeconds;
    }

    public int getOfferId() {
        return offerId;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public int getBookingId() {
        return bookingId;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public int getCabExchangeVendorId() {
        return cabExchangeVendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorPhone() {
        return vendorPhone;
    }

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public float getPrice() {
        return price;
    }

    public float getSurcharge() {
        return surcharge;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPricingMethod() {
        return pricingMethod;
    }

    public String getPreAuthPrice() {
        return preAuthPrice;
    }

    public SagePay3DAuth getSagePay3DAuth() {
        return sagePay3DAuth;
    }
}
