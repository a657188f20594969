package com.quanorix.firebaselib.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;
import com.quanorix.firebaselib.listener.PlatformActionListener;

import java.util.Collections;
import java.util.List;

/**
 * Facebook login: signIn opens Facebook's login screen for a result, which the hosting Activity
 * must forward to onActivityResult; the user id, access token and profile name then reach the
 * listener.
 */
public class FacebookLoginer implements ILogin {

    public static final String NAME = "Facebook";
    /**
     * Only public_profile is asked for, which is enough for the id, token and name passed on.
     */
    private static final List<String> PERMISSIONS = Collections.singletonList("public_profile");

    /**
     * One CallbackManager per loginer; onActivityResult must reach this very instance, or the
     * callback below never fires.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private PlatformActionListener mPlatformActionListener;

    /**
     * Each branch checks the listener, since it may be removed while Facebook's screen is open.
     */
    private final FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            complete(loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            if (mPlatformActionListener != null) {
                mPlatformActionListener.onCancel(namedPlatform());
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (mPlatformActionListener != null) {
                mPlatformActionListener.onError(namedPlatform(), new LoginException(error.getMessage()));
            }
        }
    };

    /**
     * Cancel and error results carry only this name.
     */
    private static Platform namedPlatform() {
        Platform platform = new Platform();
        platform.setName(NAME);
        return platform;
    }

    private void complete(AccessToken accessToken) {
        Platform platform = namedPlatform();
        platform.setOpenId(accessToken.getUserId());
        platform.setToken(accessToken.getToken());
        // The profile may still be loading; the user id then stands for the name.
        Profile profile = Profile.getCurrentProfile();
        platform.setUserName(profile != null ? profile.getName() : accessToken.getUserId());
        if (mPlatformActionListener != null) {
            mPlatformActionListener.OnComplete(platform);
        }
    }

    @Override
    public void checkLastSignedInAccount(Activity activity) {
        // A token kept from an earlier session completes at once without a screen; with none, the
        // listener hears nothing.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            complete(accessToken);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked here; the CallbackManager picks out Facebook's own results.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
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

    /** The screens' LoginButton only triggers the login; it starts the same way as without one. */
    @Override
    public void signIn(Activity activity, LoginButton loginButton) {
        signIn(activity);
    }

    @Override
    public void signIn(Activity activity) {
        // Registered on every sign-in, because LoginManager is one shared instance and must report
        // to this loginer's CallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
    }

    @Override
    public void signOut(Activity activity) {
        // Ends Facebook's session only; the listener is not told.
        LoginManager.getInstance().logOut();
    }
}
