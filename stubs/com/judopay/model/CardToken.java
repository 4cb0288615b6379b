// Stand-in for the JudoPay SDK's model (a payment service, not rebuilt here): a registered card's
// token, last four digits, end date (MMYY) and card type.
package com.judopay.model;

public final class CardToken {

    private final String mToken;
    private final String mLastFour;
    private final String mEndDate;
    private final int mType;

    public CardToken(String token, String lastFour, String endDate, int type) {
        mToken = token;
        mLastFour = lastFour;
        mEndDate = endDate;
        mType = type;
    }

    public String getToken() {
        return mToken;
    }

    public String getLastFour() {
        return mLastFour;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public int getType() {
        return mType;
    }
}
