package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's billing flow request: the product and the ids it carries. */
public class BillingFlowParams {

    SkuDetails skuDetails;
    String accountId;
    String profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            params.profileId = profileId;
            return this;
        }

        /**
         * Gives the same object each call, unlike the library, which builds a new one.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
