/*
 * Adds the user name and account type to the base request fields for device activation.
 */
package com.evlato.sdk.model.bean.device;

import com.evlato.sdk.model.base.BaseRequest;
import com.google.gson.annotations.SerializedName;

/**
 * Device activation body.
 */
public class ActivationRequest extends BaseRequest {
    @SerializedName("user_name")
    private String userName;
    /**
     * Uses the same numbering as LoginParams' account type.
     */
    @SerializedName("account_type")
    private int accountType;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
