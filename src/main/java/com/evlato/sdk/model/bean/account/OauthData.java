/*
 * Gson maps the whole login cache onto this. Any list missing from the JSON stays null. The
 * setters replace a whole list rather than merging into it, so callers must keep the order newest
 * first themselves.
 */
package com.evlato.sdk.model.bean.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The login cache: the current login type, the one guest and the platform and third-party
 * accounts, newest first.
 */
public class OauthData {
    /**
     * Same JSON key as LoginParams' mode.
     */
    @SerializedName("login_type")
    private String loginType;
    /**
     * Kept as a list although the cache holds one guest.
     */
    @SerializedName("guest_accounts")
    private List<GuestAccount> guestAccounts;
    @SerializedName("platform_accounts")
    private List<LoginParams> platformAccounts;
    /**
     * Holds partner-platform logins as LoginParams entries, like the platform list.
     */
    @SerializedName("third_accounts")
    private List<LoginParams> thirdAccounts;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public List<GuestAccount> getGuestAccounts() {
        return guestAccounts;
    }

    public void setGuestAccounts(List<GuestAccount> guestAccounts) {
        this.guestAccounts = guestAccounts;
    }

    public List<LoginParams> getPlatformAccounts() {
        return platformAccounts;
    }

    public void setPlatformAccounts(List<LoginParams> platformAccounts) {
        this.platformAccounts = platformAccounts;
    }

    public List<LoginParams> getThirdAccounts() {
        return thirdAccounts;
    }

    public void setThirdAccounts(List<LoginParams> thirdAccounts) {
        this.thirdAccounts = thirdAccounts;
    }
}
