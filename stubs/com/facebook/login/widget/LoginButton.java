package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for Facebook's login button: a plain Button with a login and a logout caption. The
 * screens set their own click listener and start the login through FacebookLoginer.
 */
public class LoginButton extends Button {

    private String logoutText;

    public LoginButton(Context context) {
        super(context);
    }

    public void setLoginText(String loginText) {
        setText(loginText);
    }

    /**
     * Stored but never shown, unlike Facebook's button, which shows this caption while a user is
     * logged in.
     */
    public void setLogoutText(String logoutText) {
        this.logoutText = logoutText;
    }
}
