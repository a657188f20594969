package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the result of a Facebook login: the new access token. */
public class LoginResult {

    /**
     * Only the token; Facebook's LoginResult also carries the granted and denied permissions.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
