/*
 * Gson fills this from the server's register answer and from the login cache. Only the token, name
 * and password have setters, so the uid and expiresIn come only from parsed JSON.
 */
package com.evlato.sdk.model.bean.account;

import com.google.gson.annotations.SerializedName;

/**
 * A guest account as the server registers it and as the login cache keeps it.
 */
public class GuestAccount {
    @SerializedName("token")
    private String token;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("password")
    private String password;
    @SerializedName("uid")
    private String uid;
    /**
     * Stays 0 when the JSON has no expires_in.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The guest's password is kept so the guest can be logged in again by name and password.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
