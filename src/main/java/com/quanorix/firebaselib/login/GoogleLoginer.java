/*
 * Turns Google sign-in outcomes into PlatformActionListener calls. signIn starts the sign-in
 * screen with the default options under RC_SIGN_IN, and onActivityResult maps what comes back: an
 * account goes through complete to OnComplete, the cancelled status becomes onCancel and any other
 * status becomes onError. checkLastSignedInAccount sends an account that is already signed in down
 * the same complete path, with no screen. The listener field is the only state, and while it is
 * null every outcome is dropped, so it has to be set before either sign-in path runs.
 */
package com.quanorix.firebaselib.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;
import com.quanorix.firebaselib.listener.PlatformActionListener;

/**
 * Google sign-in: signIn opens Google's sign-in screen for a result, which the hosting Activity
 * must forward to onActivityResult; the account's id, id token and display name then reach the
 * listener.
 */
public class GoogleLoginer implements ILogin {

    public static final String NAME = "Google";
    /**
     * Request code given to startActivityForResult in signIn and matched again in
     * onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;

    private PlatformActionListener mPlatformActionListener;

    @Override
    public void checkLastSignedInAccount(Activity activity) {
        // Null when no account is signed in, and then the listener hears nothing, not even a
        // cancel.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            complete(account);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other screens pass through here too.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when the task failed, so only a real account ever
            // reaches complete.
            complete(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
        } catch (ApiException e) {
            Platform platform = new Platform();
            platform.setName(NAME);
            if (mPlatformActionListener == null) {
                return;
            }
            // The failure's status code picks the callback: onCancel for the cancelled status,
            // otherwise onError with a LoginException that carries the API message.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                mPlatformActionListener.onCancel(platform);
            } else {
                mPlatformActionListener.onError(platform, new LoginException(e.getMessage()));
            }
        }
    }

    private void complete(GoogleSignInAccount account) {
        Platform platform = new Platform();
        platform.setName(NAME);
        platform.setOpenId(account.getId());
        platform.setToken(account.getIdToken());
        platform.setUserName(account.getDisplayName());
        if (mPlatformActionListener != null) {
            mPlatformActionListener.OnComplete(platform);
        }
    }

    @Override
    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.mPlatformActionListener = platformActionListener;
    }

    /** Only the listener that is set now is removed; one set by another screen since stays. */
    public void removePlatformActionListener(PlatformActionListener platformActionListener) {
        if (mPlatformActionListener == platformActionListener) {
            mPlatformActionListener = null;
        }
    }

    @Override
    public void signIn(Activity activity, LoginButton loginButton) {

    }

    @Override
    public void signIn(Activity activity) {
        Intent intent = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void signOut(Activity activity) {
        // The returned task is not awaited, and no listener call follows a sign-out.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }
}
