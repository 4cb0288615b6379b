package com.ralvirex.premium.taxipro.model.entities;

/**
 * A kind of place under a level 1 category of the popular places (for example "Hotels" under
 * "Accommodation"): its shown name and the name the server searches by.
 */
public class Level2POI {
    private String name;

    private String serverPOIName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerPOIName() {
        return serverPOIName;
    }

    public void setServerPOIName(String serverPOIName) {
        this.serverPOIName = serverPOIName;
    }
}
