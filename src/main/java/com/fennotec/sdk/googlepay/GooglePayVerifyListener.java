package com.fennotec.sdk.googlepay;

/**
 * Receives a Play purchase to verify: the receipt JSON (inapp_data_signature,
 * inapp_purchase_data, product_type) and the server order id it was bought for, or why it failed.
 */
public interface GooglePayVerifyListener {

    void onSuccess(String orderData, String queryOrderId);

    /**
     * Called instead of onSuccess, with the reason as text.
     */
    void onFail(String msg);
}
