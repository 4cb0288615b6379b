package com.ralvirex.premium.taxipro.model.entities;

/**
 * The push registration of this device and the app version it was made for.
 */
public class PushNotificationId {
    private String registrationId;

    private int version;

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
