package com.fennotec.sdk.bean;

/**
 * The logged-in player the pay SDK orders for.
 */
public class User {

    /**
     * The class has no setters, so each field stays 0 or null until something fills it
     * reflectively.
     */
    private int accountType;
    private String accountName;
    private String accessToken;

    public int getAccountType() {
        return accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
