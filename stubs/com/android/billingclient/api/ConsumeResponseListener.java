package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's consume listener. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
