package com.evlato.sdk.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * What every request to the account and order server carries: the action, its type code, the
 * Unix-seconds timestamp and the sign over app id and timestamp.
 */
public class BaseRequest {
    @SerializedName("action")
    private String action;
    @SerializedName("type")
    private int type;
    /**
     * Unix seconds. Set the same value that was used to build sign, because the sign covers the
     * app id followed by this timestamp.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("sign")
    private String sign;

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
