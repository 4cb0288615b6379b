package com.ralvirex.premium.taxipro.model.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The 3-D Secure details of a card booking: the bank page, the request for it and the page that
 * posts it. All empty when the card needs no 3-D Secure.
 */
public class SagePay3DAuth {
    @SerializedName("AcsUrl")
    private String acsUrl;

    @SerializedName("PaReq")
    private String paReq;

    @SerializedName("ThreeDSecurePostPage")
    private String threeDSecurePostPage;

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getPaReq() {
        return paReq;
    }

    public String getThreeDSecurePostPage() {
        return threeDSecurePostPage;
    }
}
