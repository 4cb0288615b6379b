package com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata;

import com.google.gson.annotations.SerializedName;

/**
 * A distance or duration: the number and the text to show for it (for example 2500 and "2.5 km").
 */
public class TextValue {
    @SerializedName("Text")
    private String text;

    @SerializedName("Value")
    private int value;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
