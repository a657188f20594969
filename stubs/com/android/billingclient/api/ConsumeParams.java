package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's consume request. */
public class ConsumeParams {

    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Same object each call; the library builds anew.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
