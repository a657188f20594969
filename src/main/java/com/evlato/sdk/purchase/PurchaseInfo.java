/*
 * Holds one purchase record as Gson maps it from JSON with camelCase names, with plain getters and
 * setters and no checks. The orderId, productType and openId fields sit alongside the purchase
 * data and its signature. Both of those are kept as opaque strings here.
 */
package com.evlato.sdk.purchase;

import com.google.gson.annotations.SerializedName;

public class PurchaseInfo {
    @SerializedName("orderId")
    private String orderId;
    /**
     * productType is a primitive int, so it reads 0 when the JSON omits it or nothing sets it.
     */
    @SerializedName("productType")
    private int productType;

    @SerializedName("openId")
    private String openId;

    @SerializedName("inappDataSignature")
    private String inappDataSignature;
    @SerializedName("inappPurchaseData")
    private String inappPurchaseData;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getInappDataSignature() {
        return inappDataSignature;
    }

    public void setInappDataSignature(String inappDataSignature) {
        this.inappDataSignature = inappDataSignature;
    }

    public String getInappPurchaseData() {
        return inappPurchaseData;
    }

    public void setInappPurchaseData(String inappPurchaseData) {
        this.inappPurchaseData = inappPurchaseData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }
}
