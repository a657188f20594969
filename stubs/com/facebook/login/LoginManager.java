package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook Login. logInWithReadPermissions opens the login screen for a result; its
 * answer is the Intent that resultIntent (a user) or errorIntent builds, or RESULT_CANCELED,
 * carried back through the CallbackManager to the registered callback. A login sets the current
 * AccessToken and Profile; logOut clears them.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.FacebookActivity";
    public static final int LOGIN_REQUEST_CODE = 64206;
    static final String EXTRA_USER_ID = "facebookUserId";
    static final String EXTRA_TOKEN = "facebookToken";
    static final String EXTRA_NAME = "facebookName";
    static final String EXTRA_ERROR = "facebookError";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Any other CallbackManager fails here with ClassCastException, where the real one throws
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.getStringExtra(EXTRA_ERROR) != null) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
            callback.onSuccess(new LoginResult(token));
        }
    }

    /** What the login screen returns (with RESULT_OK) when the user logs in. */
    public static Intent resultIntent(String userId, String token, String name) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_NAME, name);
    }

    /** What the login screen returns (with RESULT_OK) when the login fails. */
    public static Intent errorIntent(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
