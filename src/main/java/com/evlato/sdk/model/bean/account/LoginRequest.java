/*
 * Gives one request body to four actions. The base class adds the action, type, timestamp and
 * sign, and the caller fills only what its action needs. Fields left null are dropped by Gson's
 * default settings, while an account type of 0 is still sent.
 */
package com.evlato.sdk.model.bean.account;

import com.evlato.sdk.model.base.BaseRequest;
import com.google.gson.annotations.SerializedName;

/**
 * Account register/login, token login, logout and app-init body.
 */
public class LoginRequest extends BaseRequest {
    /**
     * Serves as the whole body of GuestRequest, which adds no fields of its own.
     */
    @SerializedName("account_type")
    private int accountType;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("password")
    private String password;
    /**
     * Token for token login and logout.
     */
    @SerializedName("token")
    private String token;

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
