package com.fennotec.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The pay SDK server's answer to an order: the order id it made.
 */
public class OrderResponse {

    /**
     * Null when the answer has no data object, because Gson leaves a missing field unset.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("order_id")
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
