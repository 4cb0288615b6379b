/*
 * Extends the address model with point-of-interest data (icon file names, ETA values, identifiers,
 * title, free text and more) and changes how its two display lines are built. When the text field
 * is non-empty, its first comma-separated piece replaces the address-based first line and the
 * remaining pieces form the second line. When there are no remaining pieces, the second line falls
 * back to the inherited address lines. The inherited getTwoLines, getEditAddressHouseNumber and
 * equals call these overrides dynamically. parseFromOldPOI builds an instance from the older
 * PointOfInterest by converting its address part first and then copying each POI field.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.ralvirex.premium.taxipro.model.ModelLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewFormatPointOfInterest extends NewFormatAddress {
    /**
     * Named string codes, each starting with POI_; nothing in this class reads them, so their
     * meaning rests with the code that uses them.
     */
    public static final String TAXI = "POI_TAXIS";

    public static final String NIGHTLIFE = "POI_NIGHTLIFE";
    public static final String SOCIAL = "POI_SOCIAL";

    public static final String FOOD_ALL = "POI_FOOD_ALL";
    public static final String FOOD_FASTFOOD = "POI_FOOD_FASTFOOD";
    public static final String FOOD_THAI = "POI_FOOD_THAI";
    public static final String FOOD_INDIAN = "POI_FOOD_INDIAN";
    public static final String FOOD_MEXICAN = "POI_FOOD_MEXICAN";
    public static final String FOOD_JAPANESE = "POI_FOOD_JAPANESE";
    public static final String FOOD_CHINESE = "POI_FOOD_CHINESE";
    public static final String FOOD_FRENCH = "POI_FOOD_FRENCH";
    public static final String FOOD_TAPAS = "POI_FOOD_TAPAS";
    public static final String FOOD_PUB = "POI_FOOD_PUB";
    public static final String FOOD_GREEK = "POI_FOOD_GREEK";
    public static final String FOOD_ITALIAN = "POI_FOOD_ITALIAN";
    public static final String FOOD_OTHER = "POI_FOOD_OTHER";
    public static final String MEDICAL_SURGERY = "POI_MEDICAL_SURGERY";
    public static final String MEDICAL_OTHER = "POI_MEDICAL_OTHER";

    public static final String COFFEE = "POI_COFFEE";

    public static final String SHOP = "POI_SHOPS";
    public static final String BANKS = "POI_BANKS";
    public static final String DENTIST = "POI_DENTIST";

    public static final String HOSPITAL = "POI_HOSPITAL";
    public static final String PARKS = "POI_PARKS";

    public static final String AIRPORT = "POI_AIRPORT";
    public static final String FERRY = "POI_FERRY";
    public static final String RAILWAY_STATION = "POI_RAILWAY";
    public static final String BUS = "POI_BUS";
    public static final String UNDERGROUND = "POI_UNDERGROUND";

    public static final String HOTEL = "POI_HOTELS";
    public static final String CINEMA = "POI_CINEMA";
    public static final String THEATRE = "POI_THEATRE";
    public static final String CONCERT = "POI_CONCERT";
    public static final String ARTS = "POI_ARTS";
    public static final String MUSEUM = "POI_MUSEUM";
    public static final String SCHOOL = "POI_SCHOOL";
    public static final String SCHOOLS = "POI_SCHOOLS";
    public static final String STADIUM = "POI_STADIUM";
    public static final String WORSHIP = "POI_WORSHIP";
    public static final String SPORTS_CENTER = "POI_SPORTCENTRE";
    public static final String GOVERNMENT_OFFICE = "POI_GOVERNMENTOFFICE";
    public static final String RECREATIONAL_PARKS = "POI_RECREATIONALPARK";
    public static final String POSTOFFICE = "POI_POSTOFFICE";
    public static final String HISTORICAL_BUILDING = "POI_HISTORICALBUILDING";

    public static final String RECENT = "POI_RECENT";

    public static final String FAVOURITE = "POI_FAVOURITES";
    public static final String RECENT_PICKUPS = "POI_RECENT_PICKUPS";
    public static final String RECENT_DESTINATIONS= "POI_RECENT_DESTINATIONS";

    /**
     * Boxed, so both can hold null; parseFromOldPOI copies them unchanged.
     */
    private Integer searchAddressId;
    private Float heading;

    private String actionType;
    private String annotationViewBackground;
    private int averageEta;
    private String detailsIcon;
    private int etaSeconds;
    private String favouriteId;
    private boolean houseNumberRequired;
    private int index;
    private String listIcon;
    private String mapIcon;
    private String pointOfInterestId;
    private String text;
    private String title;
    private String type;
    private int radius;
    private String operation;

    public NewFormatPointOfInterest() {}

    public NewFormatPointOfInterest(NewFormatAddress addr) {
        super(addr);
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getAnnotationViewBackground() {
        return annotationViewBackground;
    }

    public void setAnnotationViewBackground(String annotationViewBackground) {
        this.annotationViewBackground = annotationViewBackground;
    }

    public int getAverageEta() {
        return averageEta;
    }

    public void setAverageEta(int averageEta) {
        this.averageEta = averageEta;
    }

    public String getDetailsIcon() {
        return detailsIcon;
    }

    public void setDetailsIcon(String detailsIcon) {
        this.detailsIcon = detailsIcon;
    }

    // Returns the drawable resource id for the details icon.
    public int getDetailsIconResource() {
        // Turns a file name into a resource name by dropping ".png", replacing spaces with
        // underscores and lowercasing with a fixed locale, so the result doesn't change with the
        // device language; "Coffee Shop.png" becomes "coffee_shop". A null detailsIcon throws
        // NullPointerException.
        String imageResourceName = detailsIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public int getDetailsIconStringResource() {
        // Same normalisation with an "md_poi_" prefix, looked up among string resources, e.g.
        // "md_poi_coffee_shop".
        String stringResourceName = "md_poi_" + detailsIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("string", stringResourceName);
    }

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public void setEtaSeconds(int etaSeconds) {
        this.etaSeconds = etaSeconds;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public boolean isHouseNumberRequired() {
        return houseNumberRequired;
    }

    public void setHouseNumberRequired(boolean houseNumberRequired) {
        this.houseNumberRequired = houseNumberRequired;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getListIcon() {
        return listIcon;
    }

    public void setListIcon(String listIcon) {
        this.listIcon = listIcon;
    }

    // Returns the drawable resource id for the list icon.
    public int getListIconResource() {
        // Same normalisation as the details icon, applied to listIcon, which must be non-null.
        String imageResourceName = listIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public String getListIconStringResourceName() {
        // Returns the name rather than an id; getListIconStringResource resolves it.
        return "md_poi_" + listIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
    }

    public int getListIconStringResource() {
        return ModelLibrary.getResourceByName("string", getListIconStringResourceName());
    }

    public String getMapIcon() {
        return mapIcon;
    }

    public int getMapIconResource() {
        // Built from detailsIcon with a "pin_" prefix, so "Coffee Shop.png" gives the drawable
        // name "pin_coffee_shop".
        String imageResourceName = "pin_" + detailsIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public void setMapIcon(String mapIcon) {
        this.mapIcon = mapIcon;
    }

    public String getPointOfInterestId() {
        return pointOfInterestId;
    }

    public void setPointOfInterestId(String pointOfInterestId) {
        this.pointOfInterestId = pointOfInterestId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Integer getSearchAddressId() {
        return searchAddressId;
    }

    public void setSearchAddressId(Integer searchAddressId) {
        this.searchAddressId = searchAddressId;
    }

    public Float getHeading() {
        return heading;
    }

    public void setHeading(Float heading) {
        this.heading = heading;
    }


    /**
     * Replaces the inherited country-based first line; the flag reaches the inherited version only
     * when text is empty.
     */
    @Override
    public String getFirstLine(boolean is_address_complete) {
        // The text field of the POI object may contain a string of multiple comma delimited names
        // Element 0 is used as the first line

        if ( text!=null && !text.equals("") ) {

            // Only element 0 is used, trimmed, so "Central Station, Platform 2" gives "Central
            // Station". Text that starts with a comma yields an empty first line rather than the
            // address.
            String[] text_array = text.split(",");
            return text_array[0].trim();
        }
        else {
            // Default behaviour, if text field is null
            return super.getFirstLine(is_address_complete);
        }
    }

    /**
     * Gives one of three results: the text pieces after the first, joined; the inherited second
     * line; or both inherited lines joined by ", ". The choice depends on whether the text has
     * extra pieces and whether its first piece matches the address's own first line.
     */
    @Override
    public String getSecondLine() {
        // The text field of the POI object may contain a string of multiple comma delimited names
        // We assume to place everything  after element 0 on the second line

        if ( text!=null && !text.equals("") ) {
            // split keeps empty pieces in the middle, which the loop below skips, but drops
            // trailing ones.
            String[] text_array = text.split(",");

            // Prepare the text
            String ret = "";
            for (int i=1; i<text_array.length; i++) {
                ret+=text_array[i].trim();
                // Looks ahead so no ", " is left dangling before an empty piece, nor put before
                // the first name. Example: "A, B, ,C" gives second line "B, C", and "A, ,C" gives
                // "C". Empty pieces in the middle are skipped without any separator.
                if (i<text_array.length-1 && !ret.equals("") && !text_array[i+1].trim().equals("") ) {
                    ret+=", ";
                }
            }

            // An empty result, as for text with no comma, falls through to the address-based lines
            // below.
            if (!ret.equals("")) {
                return ret;
            }
        }

        // If either text is null or only contains the first line:
        // Check for collision with address, in case the full text is still blank
        if (getFirstLine(true).equals(super.getFirstLine(true))) {
            return super.getSecondLine();
        }
        else {
            // The first line comes from the text, so show the address lines here
            String lineOne = super.getFirstLine(true);
            String lineTwo = super.getSecondLine();

            String ret = lineOne;

            // Don't display "," on the end if there's no town
            if (lineTwo != null && !lineTwo.equals("")) {
                ret += ", ";
                ret += lineTwo;
            }

            return ret;
        }
    }

    /*
     * Static method to create NewFormatPointOfInterest from OldFormatPointOfInterest
     */
    public static NewFormatPointOfInterest parseFromOldPOI(com.ralvirex.premium.taxipro.model.entities.PointOfInterest old_poi)
    {
        // The old POI is passed as an Address for the shared fields. It must be non-null, because
        // the copies below dereference it even though parseFromOldAddress accepts null. The shared
        // last-known country is updated only inside parseFromOldAddress, since the copy
        // constructor assigns country directly.
        NewFormatPointOfInterest new_poi = new NewFormatPointOfInterest(NewFormatAddress.parseFromOldAddress(old_poi));

        // Map fields from the old POI to the new POI
        new_poi.actionType = old_poi.getActionType();
        // Fields are assigned directly rather than through setters; the setters only store values,
        // so the result is the same.
        new_poi.annotationViewBackground = old_poi.getAnnotationViewBackground();
        new_poi.averageEta = old_poi.getAverageEta();
        new_poi.detailsIcon = old_poi.getDetailsIcon();
        new_poi.etaSeconds = old_poi.getEtaSeconds();
        new_poi.favouriteId = old_poi.getFavouriteId();
        new_poi.houseNumberRequired = old_poi.isHouseNumberRequired();
        new_poi.index = old_poi.getIndex();
        new_poi.listIcon = old_poi.getListIcon();
        new_poi.mapIcon = old_poi.getMapIcon();
        new_poi.pointOfInterestId = old_poi.getPointOfInterestId();
        new_poi.text = old_poi.getText();
        new_poi.title = old_poi.getTitle();
        new_poi.type = old_poi.getType();
        new_poi.radius = old_poi.getRadius();
        new_poi.operation = old_poi.getOperation();
        new_poi.searchAddressId = old_poi.getSearchAddressId();
        new_poi.heading = old_poi.getHeading();

        return new_poi;
    }

    /*
     * Static method to create List<NewFormatPointOfInterest> from List<OldFormatPointOfInterest>
     */
    public static List<NewFormatPointOfInterest> parseFromOldPOIList(List<PointOfInterest> old_pois)
    {
        // Maps elements one to one in order; each element must be non-null, because
        // parseFromOldPOI dereferences it.
        List<NewFormatPointOfInterest> ret = new ArrayList<>();
        for (PointOfInterest old: old_pois) {
            ret.add(NewFormatPointOfInterest.parseFromOldPOI(old));
        }
        return ret;
    }
}
