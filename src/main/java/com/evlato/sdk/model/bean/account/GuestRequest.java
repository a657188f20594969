package com.evlato.sdk.model.bean.account;

import com.evlato.sdk.model.base.BaseRequest;
import com.google.gson.annotations.SerializedName;

/**
 * Guest register/login body.
 */
public class GuestRequest extends BaseRequest {
    @SerializedName("account_type")
    private int accountType;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("password")
    private String password;

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
