package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A stored card of the user, its number masked. ForIPhone marks the default card for the app.
 */
public class CreditCard {
    @SerializedName("CreditCardId")
    private int id;

    @SerializedName("Number")
    private String number;

    @SerializedName("CreditCardType")
    private String creditCardType;

    @SerializedName("Description")
    private String description;

    @SerializedName("ForIPhone")
    private boolean forIPhone;

    /**
     * A card the server really holds: one with an id and a number.
     */
    public boolean isValid() {
        return id > 0 && number != null && !number.isEmpty();
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForIPhone() {
        return forIPhone;
    }

    public void setForIPhone(boolean forIPhone) {
        this.forIPhone = forIPhone;
    }
}
