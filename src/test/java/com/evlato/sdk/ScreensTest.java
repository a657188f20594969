package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import com.bradedex.track.JKSdk;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.evlato.sdk.utils.SpHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import game.Boot;
import game.GameActivity;
import game.SDKManager;
import localserver.AccountRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account SDK's screens, opened where the program opens them and driven by clicks. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
    }

    @After
    public void tearDown() throws Exception {
        AccountBoot.settle();
    }

    @Test
    public void floatBallDragsKeepsItsPlaceOpensTheUserCenterAndClosesUntilLogout() throws Exception {
        ActivityController<GameActivity> controller = AccountBoot.launching();
        GameActivity game = controller.get();
        assertNull("no ball before login", ball(game));
        AccountBoot.guestLogin(game);
        Boot.waitFor("the ball", () -> ball(game) != null && ball(game).isShown());

        View ball = ball(game).findViewById(1);
        drag(ball, 60, 150);
        float x = ball(game).getX();
        float y = ball(game).getY();
        assertEquals(60f, x, 1f);
        assertTrue(String.valueOf(y), y > 0);

        controller.pause().resume();
        Boot.waitFor("the ball again", () -> ball(game) != null && ball(game).isShown());
        assertEquals(x, ball(game).getX(), 1f);
        assertEquals(y, ball(game).getY(), 1f);

        ball(game).findViewById(1).performClick();
        assertEquals(1, startedPopup(game).getIntExtra("dialog_id", -1));

        ball(game).findViewById(2).performClick();
        assertFalse(ball(game).isShown());
        controller.pause().resume();
        Boot.waitFor("the looper", () -> true);
        assertFalse("closed until logout", ball(game) != null && ball(game).isShown());

        JKSdk.logout();
        Boot.waitFor("the logout", () -> Boot.lastScript("window.SDKManager.LogoutCallback(") != null);
        SDKManager.Login();
        Boot.waitFor("the ball after the next login", () -> ball(game) != null && ball(game).isShown());
    }

    @Test
    public void userCenterSignsInWithGoogleAndAsksBeforeSwitchingToItsAccount() throws Exception {
        GameActivity game = AccountBoot.launch();
        String guest = AccountBoot.guestLogin(game).getString("access_token");
        WebBrowsingActivity center = openUserCenter(game);

        // A cancelled sign-in leaves the user center as it was.
        AccountBoot.click("Sign in with Google");
        signInResult(center, Activity.RESULT_CANCELED, null);
        assertFalse(center.isFinishing());

        AccountBoot.click("Sign in with Google");
        signInResult(center, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "id-token", "Ann"));
        Boot.waitFor("the linked login", () -> center.isFinishing());
        JSONObject linked = AccountBoot.loginResult();
        assertNotEquals(guest, linked.getString("access_token"));
        assertTrue(AccountRoutes.isLive(linked.getString("access_token")));
        assertEquals(5, linked.getInt("account_type"));
        String uid = SpHelper.getString(center, "bind_open_id");

        // Another player on a new install signs in with the same Google account.
        AccountBoot.newProcess();
        clearPreferences();
        game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        assertNotEquals(uid, SpHelper.getString(game, "bind_open_id"));
        WebBrowsingActivity other = openUserCenter(game);
        AccountBoot.click("Sign in with Google");
        signInResult(other, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "id-token", "Ann"));
        Boot.waitFor("the change question", () -> shownText("This Google account is bound to another game account. Switch to it?"));
        AccountBoot.click("OK");
        Boot.waitFor("the switched login", () -> other.isFinishing());
        JSONObject switched = AccountBoot.loginResult();
        assertEquals(5, switched.getInt("account_type"));
        assertTrue(AccountRoutes.isLive(switched.getString("access_token")));
        assertEquals(uid, SpHelper.getString(game, "bind_open_id"));
    }

    @Test
    public void refusedGoogleSignInToastsAndSignsOut() throws Exception {
        GameActivity game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        WebBrowsingActivity center = openUserCenter(game);
        AccountBoot.click("Sign in with Google");
        // No id token: the server refuses the login.
        signInResult(center, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-2", "", "Bo"));
        Boot.waitFor("the refusal", () -> "Google login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("signed out", GoogleSignIn.getLastSignedInAccount(center));
        assertTrue("the user center is back", shownText("Sign in with Google"));
    }

    static View ball(Activity game) {
        return game.getWindow().getDecorView().findViewWithTag("evlato_float_ball");
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + dx / 2, 5 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
    }

    /** The popup host the activity started last (skipping other screens). */
    static Intent startedPopup(Activity from) {
        Intent found = null;
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && WebBrowsingActivity.class.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull("no popup started", found);
        return found;
    }

    /** Opens the user center from the float ball. */
    static WebBrowsingActivity openUserCenter(GameActivity game) {
        Boot.waitFor("the ball", () -> ball(game) != null && ball(game).isShown());
        ball(game).findViewById(1).performClick();
        return Robolectric.buildActivity(WebBrowsingActivity.class, startedPopup(game)).setup().get();
    }

    /** The sign-in screen that the activity started answers. */
    static void signInResult(Activity host, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", started);
        shadowOf(host).receiveResult(started.intent, resultCode, data);
        Boot.waitFor("the looper", () -> true);
    }

    /** Whether a shown dialog shows the text. */
    static boolean shownText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> views = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            if (dialog.isShowing() && !views.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The app's data gone, as on a new install. */
    static void clearPreferences() {
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiEndpoints.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
