package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's entry point (play-services-auth). The sign-in screen is the
 * activity started with GoogleSignInClient.getSignInIntent(); its answer is the Intent that
 * resultIntent (an account) or failureIntent (a status code) builds, carried back through
 * onActivityResult. The account signed in last is kept until GoogleSignInClient.signOut().
 */
public final class GoogleSignIn {

    static final String EXTRA_ID = "googleSignInId";
    static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    static final String EXTRA_NAME = "googleSignInName";
    static final String EXTRA_STATUS = "googleSignInStatus";

    /**
     * Kept only in memory, so it is lost with the process; Google Sign-In stores it and still
     * returns it after a restart.
     */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The sign-in screen's answer; no data (the screen closed) counts as cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return Task.forException(new ApiException(status));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_NAME));
        return Task.forResult(lastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** What the sign-in screen returns when the user picks an account. */
    public static Intent resultIntent(String id, String idToken, String displayName) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken)
                .putExtra(EXTRA_NAME, displayName);
    }

    /** What the sign-in screen returns when sign-in fails with the given status code. */
    public static Intent failureIntent(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }
}
