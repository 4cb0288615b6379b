/*
 * Holds one account record that Gson maps from JSON through the @SerializedName keys, plus a local
 * active flag kept beside it. The numeric account ID is stored as an Integer but read and written
 * as a String, converted on each call.
 */
package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

public class Account {
    @SerializedName("AccountId")
    private Integer accountId;

    @SerializedName("BookingAccountId")
    private Integer bookingAccountId;

    @SerializedName("Name")
    private String accountName;

    @SerializedName("IsPurseAccount")
    private boolean purseAccount;

    @SerializedName("ReferenceId")
    private String referenceId;

    @SerializedName("CabExchangeIdentifier")
    private String cabExchangeIdentifier;

    /**
     * Marked transient, so Gson neither reads nor writes it; it holds only the in-memory state set
     * through setActive.
     */
    private transient boolean isActive;

    /**
     * Unboxes the stored Integer, so calling this before an ID is set throws NullPointerException;
     * 42 becomes "42".
     */
    public String getAccountId() {
        return Integer.toString(accountId);
    }

    /**
     * Integer.parseInt throws NumberFormatException for text such as "abc" or an empty string, and
     * the old ID then stays in place.
     */
    public void setAccountId(String accountId) {
        this.accountId = Integer.parseInt(accountId);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCabExchangeIdentifier() {
        return cabExchangeIdentifier;
    }

    public void setCabExchangeIdentifier(String cabExchangeIdentifier) {
        this.cabExchangeIdentifier = cabExchangeIdentifier;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public Integer getBookingAccountId() {
        return bookingAccountId;
    }

    public void setBookingAccountId(Integer bookingAccountId) {
        this.bookingAccountId = bookingAccountId;
    }

    public boolean isPurseAccount() {
        return purseAccount;
    }

    public void setPurseAccount(boolean purseAccount) {
        this.purseAccount = purseAccount;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
}
