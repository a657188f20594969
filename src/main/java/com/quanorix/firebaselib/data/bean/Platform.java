package com.quanorix.firebaselib.data.bean;

/**
 * One sign-in result handed to a PlatformActionListener: the provider's name and, on success,
 * the account's open id, token and user name.
 */
public class Platform {

    /**
     * On cancel or error only the name is set; open id, token and user name then stay null.
     */
    private String name;
    private String openId;
    private String token;
    private String userName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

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
}
