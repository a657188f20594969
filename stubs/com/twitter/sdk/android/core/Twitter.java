package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's entry point: initialize records the app's config. */
public class Twitter {

    static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** Whether initialize has been called; authorization fails before it. */
    public static boolean isInitialized() {
        return config != null;
    }
}
