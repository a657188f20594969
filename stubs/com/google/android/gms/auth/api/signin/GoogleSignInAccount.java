package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account that signed in: its id, id token and display name. */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
