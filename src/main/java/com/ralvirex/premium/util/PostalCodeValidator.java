package com.ralvirex.premium.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks a postcode against the format of the card address country, given as its ISO code (the
 * entries of supported_avs_country_codes). A country with no known format accepts any postcode
 * that is not blank.
 */
public class PostalCodeValidator {

    private static final Map<String, Pattern> FORMATS = new HashMap<>();

    static {
        FORMATS.put("GB", Pattern.compile("^(GIR ?0AA|[A-Z]{1,2}[0-9][0-9A-Z]? ?[0-9][A-Z]{2})$"));
        FORMATS.put("US", Pattern.compile("^[0-9]{5}(-?[0-9]{4})?$"));
        FORMATS.put("CA", Pattern.compile("^[ABCEGHJ-NPRSTVXY][0-9][ABCEGHJ-NPRSTV-Z] ?[0-9][ABCEGHJ-NPRSTV-Z][0-9]$"));
    }

    public static boolean validatePostalCode(String postalCode, String country) {
        if (postalCode == null || postalCode.trim().isEmpty()) {
            return false;
        }
        String code = postalCode.trim().toUpperCase(Locale.UK);
        Pattern format = country == null ? null : FORMATS.get(country.trim().toUpperCase(Locale.UK));
        return format == null || format.matcher(code).matches();
    }
}
