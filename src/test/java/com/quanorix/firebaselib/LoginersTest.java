package com.quanorix.firebaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.quanorix.firebaselib.config.AssetConfig;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;
import com.quanorix.firebaselib.listener.PlatformActionListener;
import com.quanorix.firebaselib.login.FacebookLoginer;
import com.quanorix.firebaselib.login.GoogleLoginer;
import com.quanorix.firebaselib.login.TwitterLoginer;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Each loginer's sign-in, as the screens drive it: signIn, then the screen's result forwarded. */
@RunWith(RobolectricTestRunner.class)
public class LoginersTest {

    private Activity activity;
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int startedRequestCode() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started.requestCode;
    }

    @Test
    public void googleAccountReachesListenerAndCancelOrErrorAreToldApart() {
        GoogleLoginer loginer = new GoogleLoginer();
        loginer.setPlatformActionListener(listener);

        loginer.signIn(activity);
        int requestCode = startedRequestCode();
        loginer.onActivityResult(requestCode + 1, Activity.RESULT_OK, GoogleSignIn.resultIntent("x", "x", "x"));
        assertNull("another screen's result is not a sign-in", listener.event);
        loginer.onActivityResult(requestCode, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "id-token", "Ann"));
        listener.assertPlatform("complete", "Google", "g-1", "id-token", "Ann");

        loginer.onActivityResult(requestCode, Activity.RESULT_CANCELED,
                GoogleSignIn.failureIntent(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        listener.assertPlatform("cancel", "Google", null, null, null);
        loginer.onActivityResult(requestCode, Activity.RESULT_OK,
                GoogleSignIn.failureIntent(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        listener.assertPlatform("error", "Google", null, null, null);

        // A screen removes only its own listener.
        loginer.removePlatformActionListener(new Recorder());
        loginer.signOut(activity);
        loginer.checkLastSignedInAccount(activity);
        assertEquals("signed out", "error", listener.event);
        loginer.removePlatformActionListener(listener);
        listener.event = null;
        loginer.onActivityResult(requestCode, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "t", "Ann"));
        assertNull(listener.event);
    }

    @Test
    public void facebookLoginThroughTheButtonReachesListener() {
        FacebookLoginer loginer = new FacebookLoginer();
        loginer.setPlatformActionListener(listener);

        loginer.signIn(activity, new LoginButton(activity));
        int requestCode = startedRequestCode();
        loginer.onActivityResult(requestCode, Activity.RESULT_OK, LoginManager.resultIntent("fb-7", "fb-token", "Bo"));
        listener.assertPlatform("complete", "Facebook", "fb-7", "fb-token", "Bo");

        loginer.signIn(activity, new LoginButton(activity));
        loginer.onActivityResult(startedRequestCode(), Activity.RESULT_CANCELED, null);
        listener.assertPlatform("cancel", "Facebook", null, null, null);
        loginer.signIn(activity, new LoginButton(activity));
        loginer.onActivityResult(startedRequestCode(), Activity.RESULT_OK, LoginManager.errorIntent("denied"));
        listener.assertPlatform("error", "Facebook", null, null, null);
        assertEquals("denied", listener.error.getMessage());
    }

    @Test
    public void twitterFailsWithoutKeysAndSignsInWithThem() {
        // No keys: init fails, and the sign-in ends in onError with only the name.
        AssetConfig.twitterConfigMap.clear();
        TwitterLoginer.init(activity);
        TwitterLoginer failing = new TwitterLoginer();
        failing.setPlatformActionListener(listener);
        failing.signIn(activity);
        listener.assertPlatform("error", "Twitter", null, null, null);

        AssetConfig.twitterConfigMap.put(TwitterLoginer.CONSUMER_KEY, "key");
        AssetConfig.twitterConfigMap.put(TwitterLoginer.CONSUMER_SECRET, "secret");
        TwitterLoginer.init(activity);
        TwitterLoginer loginer = new TwitterLoginer();
        loginer.setPlatformActionListener(listener);
        loginer.signIn(activity);
        int requestCode = startedRequestCode();
        loginer.onActivityResult(requestCode, Activity.RESULT_OK, TwitterAuthClient.resultIntent(42L, "cat", "tw-token", "s"));
        listener.assertPlatform("complete", "Twitter", "42", "tw-token", "cat");

        loginer.signIn(activity);
        loginer.onActivityResult(startedRequestCode(), Activity.RESULT_CANCELED, null);
        listener.assertPlatform("error", "Twitter", null, null, null);
    }

    private static class Recorder implements PlatformActionListener {
        String event;
        Platform platform;
        LoginException error;

        @Override
        public void OnComplete(Platform platform) {
            event = "complete";
            this.platform = platform;
        }

        @Override
        public void onError(Platform platform, LoginException exception) {
            event = "error";
            this.platform = platform;
            error = exception;
        }

        @Override
        public void onCancel(Platform platform) {
            event = "cancel";
            this.platform = platform;
        }

        void assertPlatform(String event, String name, String openId, String token, String userName) {
            assertEquals(event, this.event);
            assertEquals(name, platform.getName());
            assertEquals(openId, platform.getOpenId());
            assertEquals(token, platform.getToken());
            assertEquals(userName, platform.getUserName());
        }
    }
}
