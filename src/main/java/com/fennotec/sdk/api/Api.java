package com.fennotec.sdk.api;

/**
 * The pay SDK server.
 */
public class Api {

    /** Creates a Google Play order (POST, Bearer token). */
    public static final String URL_GOOGLE_PAY = "https://api.paysdk.example";
}
