/*
 * Carries one promotion as Gson reads it from a server reply through the SerializedName keys. Only
 * the id and the details text have setters, so a request can send a promotion code typed by the
 * user while every other field stays as the server filled it. The three booking flags tell which
 * payment kinds the deduction may apply to.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion of the user. PromotionDetails carries the code typed by the user; the server fills
 * Reason when it refuses the promotion, so an empty reason means it applies.
 */
public class PromotionDetail {
    @SerializedName("PromotionId")
    private int promotionId;

    @SerializedName("PromotionDetails")
    private String promotionDetails;

    @SerializedName("Description")
    private String description;

    /**
     * Starts empty so that getReason() returns "" rather than null when the reply has no Reason
     * key, which the empty-means-applies rule relies on.
     */
    @SerializedName("Reason")
    private String reason = "";

    @SerializedName("AmountToDeduct")
    private float amountToDeduct;

    @SerializedName("ForAccountBookings")
    private boolean forAccountBookings;

    @SerializedName("ForCashBookings")
    private boolean forCashBookings;

    @SerializedName("ForCreditCardBookings")
    private boolean forCreditCardBookings;

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionDetails() {
        return promotionDetails;
    }

    public void setPromotionDetails(String promotionDetails) {
        this.promotionDetails = promotionDetails;
    }

    public String getDescription() {
        return description;
    }

    public String getReason() {
        return reason;
    }

    public float getAmountToDeduct() {
        return amountToDeduct;
    }

    public boolean isForAccountBookings() {
        return forAccountBookings;
    }

    public boolean isForCashBookings() {
        return forCashBookings;
    }

    public boolean isForCreditCardBookings() {
        return forCreditCardBookings;
    }
}
