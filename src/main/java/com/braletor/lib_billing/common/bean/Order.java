package com.braletor.lib_billing.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An order as the billing front end reads it (snake_case JSON): first the player's pick, then the
 * server's order. A consumable's product_type is 1, the default.
 */
public class Order {

    @SerializedName("order_id")
    private String orderId;
    @SerializedName("iap_id")
    private String iapId;
    /**
     * Order has a no-argument constructor, so Gson keeps this initializer and a JSON without
     * product_type still reads 1.
     */
    @SerializedName("product_type")
    private int productType = 1;
    @SerializedName("cp_order_id")
    private String cpOrderId;
    /**
     * A missing server_id or real_currency_amount reads 0, and a missing string field reads null.
     */
    @SerializedName("server_id")
    private int serverId;
    @SerializedName("real_currency_amount")
    private int realCurrencyAmount;
    @SerializedName("real_currency_type")
    private String realCurrencyType;
    @SerializedName("goods_name")
    private String goodsName;

    public String getOrderId() {
        return orderId;
    }

    public String getIapId() {
        return iapId;
    }

    public int getProductType() {
        return productType;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getRealCurrencyAmount() {
        return realCurrencyAmount;
    }

    public String getRealCurrencyType() {
        return realCurrencyType;
    }

    public String getGoodsName() {
        return goodsName;
    }

}
