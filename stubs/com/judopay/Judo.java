// Stand-in for the JudoPay SDK (a payment service, not rebuilt here): setting up takes the API
// credentials and environment and keeps nothing; nothing is sent anywhere.
package com.judopay;

public final class Judo {

    private Judo() {
    }

    public static void setup(String apiToken, String apiSecret, int environment) {
    }
}
