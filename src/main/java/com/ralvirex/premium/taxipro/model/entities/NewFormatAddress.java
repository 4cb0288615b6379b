/*
 * Holds an address as separate business name, house number, street and town, plus coordinates and
 * a country code, and renders them as one or two display lines whose layout depends on that code.
 * getFirstLine and getSecondLine pick one of three private formatters: an exact "CO" check first,
 * then membership in houseAfterStreetCountries, otherwise the default layout. When an instance has
 * no country they use the class-wide lastKnownCountry, which setCountry overwrites with every
 * non-empty code, so formatting one address can depend on which address was last given a country.
 * getTwoLines joins both lines into a styled SpannableString, and parseFromOldAddress converts the
 * older Address type by splitting its comma-separated text into street and town.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class NewFormatAddress {
    public static final String HOUSE_NUMBER_REGEX = "^[0-9]+[a-zA-Z]*$";

    /**
     * Shared by every instance and starts empty, so until some setCountry receives a non-empty
     * code, addresses without their own country use the default layout because "" matches neither
     * "CO" nor either code list.
     */
    private static String lastKnownCountry = "";
    /**
     * Changed only by requiresNewLocaleSearch or its setter; none of the line formatters in this
     * class reads it.
     */
    private static Locale lastCountryLocale = Locale.ENGLISH;
    /**
     * Read only by requiresEditStreetName, compared ignoring case; none of the formatters here
     * consults it.
     */
    private static final String[] editStreetCountries = new String[] {
            "BR", "AR", "UY", "EC", "PE", "RU", "BG", "ME", "CR"
    };
    /**
     * Countries whose lines put the house number after the street; "CO" is absent because
     * getFirstLine and getSecondLine test for it first and give it its own layout.
     */
    private static final String[] houseAfterStreetCountries = new String[] {
            "ES", "BR", "PE", "PT", "RU", "SR", "CR"
    };

    private String businessName;
    private String houseNumber;
    private String street;
    private String town;
    private String addressId;
    private double longitude;
    private double latitude;
    private double searchLatitude;
    private double searchLongitude;
    private boolean validAddress;
    private String country;

    public NewFormatAddress() {}

    /**
     * Copies fields straight across, so country bypasses setCountry and the shared
     * lastKnownCountry is left as it was.
     */
    public NewFormatAddress(NewFormatAddress addr) {
        this.businessName = addr.businessName;
        this.houseNumber = addr.houseNumber;
        this.street = addr.street;
        this.town = addr.town;
        this.addressId = addr.addressId;
        this.longitude = addr.longitude;
        this.latitude = addr.latitude;
        this.validAddress = addr.validAddress;
        this.country = addr.country;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getSearchLongitude() {
        return searchLongitude;
    }

    public void setSearchLongitude(double longitude) {
        this.searchLongitude = longitude;
    }

    public double getSearchLatitude() {
        return searchLatitude;
    }

    public void setSearchLatitude(double latitude) {
        this.searchLatitude = latitude;
    }

    public boolean isValidAddress() {
        return validAddress;
    }

    public void setValidAddress(boolean validAddress) {
        this.validAddress = validAddress;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;

        // Null or empty codes don't clear the shared value, so the last real country stays in
        // effect for addresses that lack one.
        if (country != null && !country.equals("")) {
            setLastKnownCountry(country);
        }
    }

    public static String getLastKnownCountry() {
        return lastKnownCountry;
    }

    public static void setLastKnownCountry(String lastKnownCountry) {
        NewFormatAddress.lastKnownCountry = lastKnownCountry;
    }

    /**
     * Linear scan using equalsIgnoreCase, so "br" matches "BR"; a null code matches nothing and
     * gives false.
     */
    public static boolean requiresEditStreetName(String check_country) {
        boolean found = false;
        for (String code : editStreetCountries) {
            if (code.equalsIgnoreCase(check_country)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static boolean requiresHouseAfterStreet(String check_country) {
        boolean found = false;
        for (String code : houseAfterStreetCountries) {
            if (code.equalsIgnoreCase(check_country)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Needs both coordinates non-zero and at least one of street or town non-empty. For example,
     * street "Main St" at latitude 0 gives false, while a town alone with non-zero coordinates
     * gives true. Null parts are skipped, so they never become the text "null".
     */
    public boolean hasAddress() {
        String street_town = "";
        if (street!=null) {
            street_town+=street;
        }
        if (town!=null) {
            street_town+=town;
        }
        return latitude != 0 && longitude != 0 && street_town!=null && !street_town.equals("");
    }

    public static Locale getLastCountryLocale() {
        return lastCountryLocale;
    }

    public static void setLastCountryLocale(Locale locale) {
        lastCountryLocale = locale;
    }

    /**
     * Returns false at once when the code equals lastKnownCountry, ignoring case. Otherwise it
     * stores the first available Locale whose country matches and returns true. With no match it
     * switches to English and returns true, or returns false when English is already stored (a
     * reference comparison with Locale.ENGLISH). It never updates lastKnownCountry, and a null
     * code throws NullPointerException on the first comparison.
     */
    public static boolean requiresNewLocaleSearch(String new_country_code) {
        boolean requires_new_locale = true;
        if (!new_country_code.equalsIgnoreCase(lastKnownCountry)) {
            Locale[] available_locales = Locale.getAvailableLocales();
            for (Locale locale : available_locales) {
                if (locale.getCountry().equalsIgnoreCase(new_country_code)) {
                    setLastCountryLocale(locale);
                    return requires_new_locale;
                }
            }

            // If no locale matches the country code, fall back to English unless it is already set
            if (getLastCountryLocale() != Locale.ENGLISH) {
                setLastCountryLocale(Locale.ENGLISH);
                return requires_new_locale;
            }
        }

        return false;
    }


    /*
 * Private helper method to check if a string is valid
 */
    private static boolean isValidString(String s)
    {
        return s!=null && !s.equals("");
    }

    /*
     * getBusinessNameOrHouseNumber(): Returns the non-empty Business Name or House Number,
     * with precedence on the Business Name
     */
    public String getBusinessNameOrHouseNumber() {
        // Never returns null: an empty business name falls back to the house number, and with
        // neither set the result is "".
        String businessName = getBusinessName();
        if (!isValidString(businessName)) {
            String houseNumber = getHouseNumber();
            if (isValidString(houseNumber)) {
                businessName = houseNumber;
            } else {
                businessName = "";
            }
        }

        return businessName;
    }

    public void setBusinessNameAndHouseNumber(String businessNameOrHouseNumber) {
        // The pattern needs leading digits followed only by letters, so "12" and "12a" become the
        // house number, while "12 B", "Flat 3" or "Hotel Sol" become the business name. The other
        // field is set to "" rather than null. A null argument throws NullPointerException.
        if (businessNameOrHouseNumber.matches(HOUSE_NUMBER_REGEX)) {
            setHouseNumber(businessNameOrHouseNumber);
            setBusinessName("");
        } else {
            setHouseNumber("");
            setBusinessName(businessNameOrHouseNumber);
        }
    }


    /**
     * A business name alone wins. Otherwise the street comes first and the house number second,
     * with a space only when both exist: "Gran Via" and "3" give "Gran Via 3".
     */
    private String getHouseAfterStreetFirstLine() {
        String ret = "";

        if (isValidString(businessName)) {
            ret += businessName;
        }
        else {
            if (isValidString(street)) {
                ret += street;
                if (isValidString(houseNumber)) {
                    ret += " ";
                }
            }

            if (isValidString(houseNumber)) {
                ret += houseNumber;
            }
        }

        return ret;
    }

    /**
     * Returns "" when the street is empty, even if a business name or house number exists. An
     * incomplete address always gets " - ", so street "Calle 10" with nothing else gives "Calle 10
     * - " when incomplete and "Calle 10" when complete. With business "Cafe" and house "5" the
     * result is "Calle 10 - Cafe 5".
     */
    private String getColombianFirstLine(boolean is_address_complete) {
        String ret = "";

        if (isValidString(street)) {
            ret = street;
            if ((is_address_complete && isValidString(getBusinessNameOrHouseNumber())) || !is_address_complete) {
                ret += " - ";
            }
            if (isValidString(businessName)) {
                ret += businessName;
                if (isValidString(houseNumber)) {
                    ret += " ";
                }
            }
            if (isValidString(houseNumber)) {
                ret += houseNumber;
            }
        }

        return ret;
    }

    /**
     * Same precedence as the house-after-street layout but with the number first, so "3" and "High
     * Street" give "3 High Street".
     */
    private String getDefaultFirstLine() {
        String ret = "";

        if (isValidString(businessName)) {
            ret += businessName;
        }
        else {
            if (isValidString(houseNumber)) {
                ret += houseNumber;

                if (isValidString(street)) {
                    ret += " ";
                }
            }
            if (isValidString(street)) {
                ret += street;
            }
        }

        return ret;
    }

    public String getFirstLine(boolean is_address_complete) {

        // The flag matters only to the Colombian layout; the other two ignore it.
        String current_country = country;
        if (current_country == null || current_country.equals("")) {
            current_country = getLastKnownCountry();
        }

        // This method returns the first line of an address based on the format required in the country of the journey

        if (current_country.equalsIgnoreCase("CO")) {
            // Colombia: Street - BusinessName HouseNumber
            // An incomplete address keeps the trailing " - " after the street
            return getColombianFirstLine(is_address_complete);
        }
        else if (requiresHouseAfterStreet(current_country)) {
            // BusinessName, or Street HouseNumber (suppress empty strings)
            return getHouseAfterStreetFirstLine();
        }
        else {
            // HouseNumberOrBusinessName Street (suppress empty strings)
            return getDefaultFirstLine();
        }
    }


    /**
     * When a business name fills the first line, the street address moves here followed by the
     * town, e.g. "Gran Via 3, Madrid". Otherwise the first line already holds the street, so only
     * the town is returned. The ", " is added only when something comes before the town.
     */
    public String getHouseAfterStreetSecondLine() {
        StringBuilder sb = new StringBuilder();
        if (isValidString(businessName)) {
            // street houseNumber, town
            if (isValidString(street)) {
                sb.append(street);
            }
            if (isValidString(houseNumber)) {
                if(isValidString(street)) {
                    sb.append(" ");
                }
                sb.append(houseNumber);
            }
            if (isValidString(town)) {
                if(isValidString(street)||isValidString(houseNumber)) {
                    sb.append(", ");
                }
                sb.append(town);
            }
        } else {
            if (isValidString(town)) {
                sb.append(town);
            }
        }
        return sb.toString();
    }

    public String getColombianSecondLine() {
        return (isValidString(town)) ? town : "";
    }

    /**
     * Mirrors the house-after-street second line with the number before the street: business
     * "Hotel", house "3", street "High Street" and town "Springfield" give first line "Hotel" and
     * second line "3 High Street, Springfield".
     */
    public String getDefaultSecondLine() {
        StringBuilder sb = new StringBuilder();
        if (isValidString(businessName)) {
            // Assemble street
            if (isValidString(houseNumber)) {
                sb.append(houseNumber);
            }
            if (isValidString(street)) {
                if(isValidString(houseNumber)) {
                    sb.append(" ");
                }
                sb.append(street);
            }
            if (isValidString(town)) {
                if(isValidString(street)||isValidString(houseNumber)) {
                    sb.append(", ");
                }
                sb.append(town);
            }
        } else {
            if (isValidString(town)) {
                sb.append(town);
            }
        }
        return sb.toString();
    }

    public String getSecondLine() {
        String current_country = country;
        if (current_country == null || current_country.equals("")) {
            current_country = getLastKnownCountry();
        }

        // This method returns the second line of an address based on the format required in the country of the journey
        // In all cases, it returns either a non empty string, or it returns empty string

        if (current_country.equalsIgnoreCase("CO")) {
            // Colombia only uses the town
            return getColombianSecondLine();
        }
        else if (requiresHouseAfterStreet(current_country)) {
            // street house-number, town... or town, suppress empty and comma
            return getHouseAfterStreetSecondLine();
        }
        else { // Default
            // town-last format:
            return getDefaultSecondLine();
        }
    }


    public SpannableString getTwoLinesWithBold() {
        return getTwoLines(true);
    }

    public SpannableString getTwoLines() {
        return getTwoLines(false);
    }

    /**
     * getFirstLine and getSecondLine dispatch on the runtime type, so a subclass override changes
     * both the text and where the styles fall. The second span starts at firstLine.length() + 1 to
     * skip the "\n". For example, "5 Elm St" (8 chars) and "Leeds" give spans 0–8 and 9–14.
     */
    private SpannableString getTwoLines(boolean bold) {
        String firstLine = getFirstLine(true);
        String secondLine = getSecondLine();

        String str = firstLine;

        if (secondLine != null && !secondLine.isEmpty()) {
            str = String.format("%s\n%s", firstLine, getSecondLine());
        }

        SpannableString ss = new SpannableString(str);
        ss.setSpan(new StyleSpan(bold ? Typeface.BOLD : Typeface.NORMAL), 0, firstLine.length(), 0);

        if (secondLine != null && !secondLine.isEmpty()) {
            ss.setSpan(new StyleSpan(Typeface.NORMAL), firstLine.length() + 1, str.length(), 0);
        }

        return ss;
    }

    public String getEditAddressHouseNumber() {
        // This method returns the editable HouseNumberOrBusinessName (Street - HouseNumberOrBusinessName), which might be
        // the same as FirstLine or not.
        // In all cases, it returns either a non empty string, or it returns empty string

        String current_country = country;
        if (current_country == null || current_country.equals("")) {
            current_country = getLastKnownCountry();
        }

        // Asks for the incomplete Colombian form, so the result keeps the " - " after the street
        // even when nothing follows it; a subclass override of getFirstLine is used here too.
        if (current_country.equalsIgnoreCase("CO")) {
            // Colombia uses FirstLine
            return getFirstLine(false);
        }
        else {
            // Not Colombia. Simplest edit string
            // In this case, return "HouseNumberOrBusinessName"

            return getBusinessNameOrHouseNumber();
        }
    }



    /*
     * Static method to create NewFormatAddress from OldFormatAddress
     */
    public static NewFormatAddress parseFromOldAddress(com.ralvirex.premium.taxipro.model.entities.Address old_address)
    {
        // A null old address yields an empty instance with null text fields, zero coordinates and
        // validAddress false.
        NewFormatAddress new_address = new NewFormatAddress();

        if (old_address!=null) {
            // Separate the Business Name and House Number (if any)
            String houseNumberOrBusinessName = "";
            if (isValidString(old_address.getHouseNumberOrBusinessName())) {
                houseNumberOrBusinessName = old_address.getHouseNumberOrBusinessName().trim();
            }

            // validAddress records only whether a business name or house number was present;
            // street and town don't affect it.
            if (isValidString(houseNumberOrBusinessName)) {
                new_address.setValidAddress(true);
                new_address.setBusinessNameAndHouseNumber(houseNumberOrBusinessName);
            } else {
                new_address.setValidAddress(false);
            }

            // The following cases are possible for the values of the following fields:
            // (1) old_address.getStreetText() IsNullOrEmpty: use
            //       1.1 old_address.getAddressText() if it is not null
            //       1.2 otherwise, old_address.getFullStreetName()
            // (2) otherwise (not null): use old_address.getStreetText()

            // Take it upon ourselves to remove the Business Name or House Number
            // This way we avoid duplicates
            String full_address = old_address.getStreetText();
            if (!isValidString(full_address)) {
                // Use getAddressText
                full_address = old_address.getAddressText();

                if (!isValidString(full_address)) {
                    // Use getFullStreetName
                    full_address = old_address.getFullStreetName();
                }
            }

            if (isValidString(full_address)) {

                // Since we will handle the HouseNumberOrBusinessName separately, then try to remove it
                if (isValidString(houseNumberOrBusinessName)) {
                    // Pattern.quote makes the removal literal, so characters such as "." or "(" in
                    // a business name aren't read as regex, and only the first occurrence is
                    // removed. For example, removing "12" from "12 High Street, Springfield"
                    // leaves "High Street, Springfield".
                    full_address = full_address.replaceFirst(Pattern.quote(houseNumberOrBusinessName), "").trim();
                }

                // At this point, we assume the following possible formats:
                //    <street> , <town>
                //    <street>
                //    <town>

                String[] address_lines = full_address.split(",");

                // split drops trailing empty pieces, so text made only of commas, such as ",",
                // gives an empty array; this check then leaves the street null instead of failing
                // on index 0.
                if (address_lines.length > 0) {
                    // Street can be the only string
                    new_address.setStreet(address_lines[0].trim());
                }

                // Set the town...
                String town = "";
                // Skip the first element (street)
                for (int i = 1; i < address_lines.length; i++) {
                    // Every piece after the first is rejoined with ", ", so "High Street,
                    // Springfield, Shire" gives street "High Street" and town "Springfield,
                    // Shire". With no comma, the town is "".
                    town+= address_lines[i].trim();
                    if (i<address_lines.length-1) {
                        town+=", ";
                    }
                }

                new_address.setTown(town);
            }

            // Set other internal values of old address
            new_address.setAddressId(old_address.getAddressId());
            new_address.setLongitude(old_address.getLongitude());
            new_address.setLatitude(old_address.getLatitude());
            // Goes through setCountry, so a non-empty country also becomes the shared last-known
            // country.
            new_address.setCountry(old_address.getCountry());
        }

        return new_address;
    }

    /*
     * Static method to create List<NewFormatAddress> from List<OldFormatAddress>
     */
    public static List<NewFormatAddress> parseFromOldAddressList(List<Address> old_addresses)
    {
        // Maps elements one to one in order; null elements become empty addresses, while a null
        // list throws NullPointerException.
        List<NewFormatAddress> ret = new ArrayList<>();
        for (Address old: old_addresses) {
            ret.add(NewFormatAddress.parseFromOldAddress(old));
        }
        return ret;
    }

    /**
     * Compares coordinates exactly, plus the first line ignoring case. The first line depends on
     * country and on the shared last-known country. hashCode follows the coordinates alone.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof NewFormatAddress) {
            NewFormatAddress otherAdr = (NewFormatAddress) other;

            Double lat = this.getLatitude();
            Double lng = this.getLongitude();

            // Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN values
            // match.
            boolean latEqual = lat.equals(otherAdr.getLatitude());
            boolean lngEqual = lng.equals(otherAdr.getLongitude());
            // Uses the runtime getFirstLine, so for subclasses the overridden first line is what
            // gets compared.
            boolean firstLineEqual =
                    getFirstLine(true)
                    .equalsIgnoreCase(otherAdr.getFirstLine(true));

            return firstLineEqual && latEqual && lngEqual;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal objects always have bit-identical coordinates, and Arrays.hashCode hashes each
        // double through its bits, so equal addresses always share a hash code.
        return Arrays.hashCode(new double[] { getLatitude(), getLongitude() });
    }
}
