package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's SkuDetails: one product of the app's catalogue. */
public class SkuDetails {

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
