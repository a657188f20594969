/*
 * Adds the numeric account type and the platform's sign-in data to the base request fields.
 */
package com.evlato.sdk.model.bean.account;

import com.evlato.sdk.model.base.BaseRequest;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Third-party login body: the account type and the platform's params.
 */
public class ThirdLoginRequest extends BaseRequest {
    @SerializedName("account_type")
    private int accountType;
    /**
     * Sent as a nested JSON object, not as quoted text.
     */
    @SerializedName("params")
    private JsonObject params;

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }
}
