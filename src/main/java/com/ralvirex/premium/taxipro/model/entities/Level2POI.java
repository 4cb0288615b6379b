package com.ralvirex.premium.taxipro.model.entities;

/**
 * A kind of place under a level 1 category of the popular places (for example "Hotels" under
 * "Accommodation"): its shown name and the name the server searches by.
 */
public class Level2POI {
    private int id;

    private int level1Id;

    private String name;

    private String serverPOIName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel1Id() {
        return level1Id;
    }

    public void setLevel1Id(int level1Id) {
        this.level1Id = level1Id;
    }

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
