package com.evlato.sdk.model.bean.account;

import com.google.gson.annotations.SerializedName;

/**
 * An account bound to the user (an item of bind_accounts): its type (5 Google, 6 Facebook) and
 * name. The user center calls the type the login id.
 */
public class AccountInfo {
    @SerializedName("type")
    private int type;
    @SerializedName("name")
    private String name;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * getLoginId and getUserName read the same fields as getType and getName, under the names the
     * user center uses.
     */
    public int getLoginId() {
        return type;
    }

    public String getUserName() {
        return name;
    }
}
