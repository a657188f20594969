package com.twitter.sdk.android.core;

import android.content.Context;

/** Stand-in for Twitter Kit's config: the app's context and consumer key and secret. */
public class TwitterConfig {

    final Context context;
    final TwitterAuthConfig authConfig;

    private TwitterConfig(Context context, TwitterAuthConfig authConfig) {
        this.context = context;
        this.authConfig = authConfig;
    }

    public static class Builder {

        private final Context context;
        private TwitterAuthConfig authConfig;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext();
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            // A null config is accepted here, whereas Twitter Kit's builder throws
            // IllegalArgumentException for it.
            this.authConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, authConfig);
        }
    }
}
