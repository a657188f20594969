package com.quanorix.firebaselib.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.widget.LoginButton;
import com.quanorix.firebaselib.listener.PlatformActionListener;

/** One sign-in service; the result of a sign-in reaches the PlatformActionListener. */
public interface ILogin {

    /**
     * Reports a still-valid earlier sign-in through OnComplete; with none, no listener call is
     * made.
     */
    void checkLastSignedInAccount(Activity activity);

    /** The hosting Activity forwards its results here; the sign-in ends through this call. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setPlatformActionListener(PlatformActionListener platformActionListener);

    /**
     * An implementation may ignore the button and start the same sign-in as signIn(Activity).
     */
    void signIn(Activity activity, LoginButton loginButton);

    void signIn(Activity activity);

    void signOut(Activity activity);
}
