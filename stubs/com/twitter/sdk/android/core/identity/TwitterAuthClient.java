package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's authorization client. authorize opens the authorization screen for
 * a result (request code 140); its answer is the Intent that resultIntent builds, or
 * RESULT_CANCELED, carried back through onActivityResult to the callback. Before
 * Twitter.initialize, authorize fails at once. cancelAuthorize drops the pending callback.
 */
public class TwitterAuthClient {

    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.OAuthActivity";
    static final String EXTRA_USER_ID = "twitterUserId";
    static final String EXTRA_USER_NAME = "twitterUserName";
    static final String EXTRA_TOKEN = "twitterToken";
    static final String EXTRA_SECRET = "twitterSecret";

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Reported through the callback; Twitter Kit throws IllegalStateException instead, already
        // when the client is built.
        if (!Twitter.isInitialized()) {
            callback.failure(new TwitterException("Must initialize Twitter before using getInstance()"));
            return;
        }
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        callback.success(new Result<>(new TwitterSession(
                new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
                data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_USER_NAME))));
    }

    public void cancelAuthorize() {
        pending = null;
    }

    /** What the authorization screen returns (with RESULT_OK) when the user allows access. */
    public static Intent resultIntent(long userId, String userName, String token, String secret) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_USER_NAME, userName)
                .putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_SECRET, secret);
    }
}
