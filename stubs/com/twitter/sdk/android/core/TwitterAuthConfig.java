package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's consumer key and secret; both are required. */
public class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        // Both keys are kept exactly as given, while Twitter Kit trims surrounding whitespace from
        // each.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
