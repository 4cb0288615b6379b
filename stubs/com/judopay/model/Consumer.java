// Stand-in for the JudoPay SDK's model (a payment service, not rebuilt here): the consumer a
// registered card belongs to.
package com.judopay.model;

public final class Consumer {

    private final String mConsumerToken;
    private final String mYourConsumerReference;

    public Consumer(String consumerToken, String yourConsumerReference) {
        mConsumerToken = consumerToken;
        mYourConsumerReference = yourConsumerReference;
    }

    public String getConsumerToken() {
        return mConsumerToken;
    }

    public String getYourConsumerReference() {
        return mYourConsumerReference;
    }
}
