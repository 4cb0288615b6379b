// Stand-in for the JudoPay SDK (a payment service, not rebuilt here): keeps the API credentials
// and environment the app sets up; nothing is sent anywhere.
package com.judopay;

public final class Judo {

    private static String sApiToken;
    private static String sApiSecret;
    private static int sEnvironment;

    private Judo() {
    }

    public static void setup(String apiToken, String apiSecret, int environment) {
        sApiToken = apiToken;
        sApiSecret = apiSecret;
        sEnvironment = environment;
    }
}
