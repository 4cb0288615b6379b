/*
 * Plain holder of client device details and consumer coordinates, exposed as public fields with no
 * logic and grouped into two inner classes.
 */
package com.ralvirex.premium.taxipro.model.entities;

public class JudoShield {
    public Data clientDetails;
    public Location consumerLocation;

    public class Location {
        public double latitude;
        public double longitude;
    }

    public class Data {
        public String OS;
        public String culture_locale;
        public String deviceModel;
        public String countryCode;
        public String kDeviceID;
        public String vDeviceID;
    }
}
