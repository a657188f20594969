/*
 * One mutable class serves every login stage; each setter returns this so the calls can be
 * chained. Several members are aliases. The String setLoginType writes the mode. The int
 * setLoginType and setAccountType both write accountType, which getLoginType and getAccountType
 * both return. getThirdToken returns the token, and getOpenUserCenter returns the login source.
 * Fields with no setter (expiresIn, bindAccounts, accountChanged) are filled only by Gson.
 */
package com.evlato.sdk.model.bean.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One account's login data: what the screens post, what the server answers, what the cache keeps
 * and what the login events carry. The String login type ("guest", "bradedex", "third") is the
 * mode; the int login type the screens set (1 guest, 5 Google, 6 Facebook, 7 Twitter, 8 email) is
 * the account type.
 */
public class LoginParams {
    /**
     * Holds the mode text, stored under the JSON key login_type.
     */
    @SerializedName("login_type")
    private String mode;
    /**
     * Numeric account type: 1 guest, 5 Google, 6 Facebook, 7 Twitter, 8 email.
     */
    @SerializedName("account_type")
    private int accountType;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("password")
    private String password;
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("openid")
    private String openId;
    @SerializedName("token")
    private String token;
    @SerializedName("uid")
    private String uid;
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Stays 0 unless the parsed JSON carries expires_in.
     */
    @SerializedName("expires_in")
    private long expiresIn;
    /**
     * Null when the JSON has no bind_accounts, so callers check before looping.
     */
    @SerializedName("bind_accounts")
    private List<AccountInfo> bindAccounts;
    @SerializedName("account_changed")
    private boolean accountChanged;
    @SerializedName("extra_params")
    private String extraParams;
    /**
     * Written by setLoginTime and serialized, but nothing here reads it back.
     */
    @SerializedName("login_time")
    private long loginTime;
    // Where a login came from; 1 (the token-fail page's "log in again") opens the user center.
    @SerializedName("login_source")
    private int loginSource = -1;
    /**
     * 0 unless set through the error constructor or JSON.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_message")
    private String errorMessage;

    public LoginParams() {
    }

    /**
     * Builds an error-only result: every other field stays null or 0, and the login source stays
     * -1.
     */
    public LoginParams(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Overload choice goes by the argument type: setLoginType("guest") sets the mode, while
     * setLoginType(1) sets accountType.
     */
    public LoginParams setLoginType(String mode) {
        this.mode = mode;
        return this;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Writes the same field as setAccountType, so the two calls overwrite each other.
     */
    public LoginParams setLoginType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    /**
     * Returns the account type, not the mode; use getMode for the String.
     */
    public int getLoginType() {
        return accountType;
    }

    public LoginParams setAccountType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    public int getAccountType() {
        return accountType;
    }

    public LoginParams setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public LoginParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public LoginParams setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public String getAccountName() {
        return accountName;
    }

    public LoginParams setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public LoginParams setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    /** The screens put the platform's token under setToken before posting a third login. */
    public String getThirdToken() {
        return token;
    }

    public LoginParams setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LoginParams setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public List<AccountInfo> getBindAccounts() {
        return bindAccounts;
    }

    public boolean isAccountChanged() {
        return accountChanged;
    }

    public LoginParams setExtra(String extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public LoginParams setLoginTime(long loginTime) {
        this.loginTime = loginTime;
        return this;
    }

    public LoginParams setLoginSource(int loginSource) {
        this.loginSource = loginSource;
        return this;
    }

    /**
     * Gives the login source: 1 opens the user center, and -1 means the source was never set.
     */
    public int getOpenUserCenter() {
        return loginSource;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
