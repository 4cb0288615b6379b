package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer found by a search or made by a confirmation, with the promotions the server applied
 * to it and an optional message about the pickup.
 */
public class Offer {
    @SerializedName("Offer")
    private BookingOffer offer;

    @SerializedName("Promotions")
    private List<PromotionDetail> promotions = new ArrayList<PromotionDetail>();

    @SerializedName("PickupMessage")
    private String pickupMessage;

    public BookingOffer getOffer() {
        return offer;
    }

    public List<PromotionDetail> getPromotions() {
        return promotions;
    }

    public String getPickupMessage() {
        return pickupMessage;
    }
}
