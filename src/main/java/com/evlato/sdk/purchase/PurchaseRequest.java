/*
 * Carries the same purchase fields as PurchaseInfo, but Gson writes them under snake_case names,
 * alongside whatever BaseRequest contributes. Callers set the four fields before passing the
 * object on. productType stays 0 when it is never set.
 */
package com.evlato.sdk.purchase;

import com.google.gson.annotations.SerializedName;
import com.evlato.sdk.model.base.BaseRequest;

public class PurchaseRequest extends BaseRequest {
    @SerializedName("inapp_purchase_data")
    private String inappPurchaseData;
    @SerializedName("inapp_data_signature")
    private String inappDataSignature;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("product_type")
    private int productType;

    public void setInappPurchaseData(String inappPurchaseData) {
        this.inappPurchaseData = inappPurchaseData;
    }

    public String getInappPurchaseData() {
        return inappPurchaseData;
    }

    public void setInappDataSignature(String inappDataSignature) {
        this.inappDataSignature = inappDataSignature;
    }

    public String getInappDataSignature() {
        return inappDataSignature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }
}
