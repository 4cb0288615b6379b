/*
 * Gson fills the fields declared here together with the inherited Address fields from one JSON
 * object, so a point carries both its address and its display data. Nothing in the class writes a
 * field after decoding. Primitive fields read 0 or false when the reply omits them, while
 * searchAddressId and heading are boxed and read null.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A point of interest (a place, a taxi, a recent or a favourite) as the server sends it; the
 * old form that NewFormatPointOfInterest.parseFromOldPOI reads.
 */
public class PointOfInterest extends Address {
    /**
     * Icon, background, type and action values are kept as the server's strings; nothing here
     * checks them.
     */
    @SerializedName("ActionType")
    private String actionType;

    @SerializedName("AnnotationViewBackground")
    private String annotationViewBackground;

    /**
     * Two ETA figures, both ints that read 0 when absent.
     */
    @SerializedName("AverageEta")
    private int averageEta;

    @SerializedName("DetailsIcon")
    private String detailsIcon;

    @SerializedName("EtaSeconds")
    private int etaSeconds;

    /**
     * favouriteId and pointOfInterestId are ids separate from the inherited addressId.
     */
    @SerializedName("FavouriteId")
    private String favouriteId;

    @SerializedName("HouseNumberRequired")
    private boolean houseNumberRequired;

    @SerializedName("Index")
    private int index;

    @SerializedName("ListIcon")
    private String listIcon;

    @SerializedName("MapIcon")
    private String mapIcon;

    @SerializedName("PointOfInterestId")
    private String pointOfInterestId;

    @SerializedName("Text")
    private String text;

    @SerializedName("Title")
    private String title;

    @SerializedName("Type")
    private String type;

    @SerializedName("Radius")
    private int radius;

    @SerializedName("Operation")
    private String operation;

    /**
     * A boxed Integer, so a point with no search address gives null; check it before unboxing.
     */
    @SerializedName("SearchAddressId")
    private Integer searchAddressId;

    /**
     * A boxed Float, null when the reply has no heading.
     */
    @SerializedName("Heading")
    private Float heading;

    public String getActionType() {
        return actionType;
    }

    public String getAnnotationViewBackground() {
        return annotationViewBackground;
    }

    public int getAverageEta() {
        return averageEta;
    }

    public String getDetailsIcon() {
        return detailsIcon;
    }

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public boolean isHouseNumberRequired() {
        return houseNumberRequired;
    }

    public int getIndex() {
        return index;
    }

    public String getListIcon() {
        return listIcon;
    }

    public String getMapIcon() {
        return mapIcon;
    }

    public String getPointOfInterestId() {
        return pointOfInterestId;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getRadius() {
        return radius;
    }

    public String getOperation() {
        return operation;
    }

    public Integer getSearchAddressId() {
        return searchAddressId;
    }

    public Float getHeading() {
        return heading;
    }
}
