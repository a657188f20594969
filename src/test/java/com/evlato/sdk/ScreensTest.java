/*
 * Drives the account SDK's screens under Robolectric the way a player would. Each test launches
 * the game through AccountBoot, logs in as a guest, then reaches the float ball, the user center
 * popups and the sign-in screens by clicking views and feeding activity results. Started
 * activities are read from the starting activity's shadow queue and built by hand, so a helper
 * that drains that queue (startedPopup, confirmLogout, signInResult) must run right after the
 * click that started its screen. Dialog text is found through ShadowDialog, and config() edits
 * ConfigLoader's static map to change which user center the ball opens.
 */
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
import android.view.ViewGroup;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.ArrayList;

import com.bradedex.track.JKSdk;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.config.ConfigLoader;
import com.evlato.sdk.ui.activity.ThirdUserCenterActivity;
import com.evlato.sdk.ui.activity.UserHelpActivity;
import com.evlato.sdk.ui.popup.RoundTextView;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account SDK's screens, opened where the program opens them and driven by clicks. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        AccountBoot.settle();
    }

    @Test
    public void floatBallDragsKeepsItsPlaceOpensTheUserCenterAndClosesUntilLogout() throws Exception {
        // launching() hands back the controller rather than the activity, so the test can pause
        // and resume the game later.
        ActivityController<GameActivity> controller = AccountBoot.launching();
        GameActivity game = controller.get();
        assertNull("no ball before login", ball(game));
        AccountBoot.guestLogin(game);
        Boot.waitFor("the ball", () -> ball(game) != null && ball(game).isShown());

        // Child id 1 is the part of the ball that is dragged and clicked; id 2, clicked further
        // down, hides the ball.
        View ball = ball(game).findViewById(1);
        // The drag starts at (5, 5) in the view and ends 60 right and 150 down. x must land on 60
        // within a pixel, while y only has to stay positive.
        drag(ball, 60, 150);
        float x = ball(game).getX();
        float y = ball(game).getY();
        assertEquals(60f, x, 1f);
        assertTrue(String.valueOf(y), y > 0);

        // The ball must come back at the same spot after a pause and resume, so its place outlives
        // the pause.
        controller.pause().resume();
        Boot.waitFor("the ball again", () -> ball(game) != null && ball(game).isShown());
        assertEquals(x, ball(game).getX(), 1f);
        assertEquals(y, ball(game).getY(), 1f);

        ball(game).findViewById(1).performClick();
        // startedPopup drains every started intent, and the popup it keeps must carry dialog_id 1.
        assertEquals(1, startedPopup(game).getIntExtra("dialog_id", -1));

        ball(game).findViewById(2).performClick();
        assertFalse(ball(game).isShown());
        controller.pause().resume();
        Boot.waitFor("the looper", () -> true);
        // After a pause and resume the ball may be absent or present but hidden; both pass.
        assertFalse("closed until logout", ball(game) != null && ball(game).isShown());

        JKSdk.logout();
        // Login runs again only once the logout has reached the game as the LogoutCallback script.
        Boot.waitFor("the logout", () -> Boot.lastScript("window.SDKManager.LogoutCallback(") != null);
        SDKManager.Login();
        Boot.waitFor("the ball after the next login", () -> ball(game) != null && ball(game).isShown());
    }

    @Test
    public void userCenterSignsInWithGoogleAndAsksBeforeSwitchingToItsAccount() throws Exception {
        GameActivity game = AccountBoot.launch();
        // The guest token is kept so the Google login can be shown to produce a different one.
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
        // The Google login must not reuse the guest token, its own token must be live on the local
        // server, and account_type must be 5.
        assertEquals(5, linked.getInt("account_type"));
        // The bound open id stored here is compared with the second install's further down.
        String uid = SpHelper.getString(center, "bind_open_id");

        // Another player on a new install signs in with the same Google account.
        AccountBoot.newProcess();
        // Clearing preferences after newProcess makes the next launch find no stored binding, as
        // on a fresh device.
        clearPreferences();
        game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        // A fresh guest must not inherit the first player's binding, or the switch below would
        // prove nothing.
        assertNotEquals(uid, SpHelper.getString(game, "bind_open_id"));
        WebBrowsingActivity other = openUserCenter(game);
        AccountBoot.click("Sign in with Google");
        signInResult(other, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "id-token", "Ann"));
        // This is the same Google result as before, now bound to another account, so a question
        // dialog comes before any login.
        Boot.waitFor("the change question", () -> shownText("This Google account is bound to another game account. Switch to it?"));
        AccountBoot.click("OK");
        Boot.waitFor("the switched login", () -> other.isFinishing());
        JSONObject switched = AccountBoot.loginResult();
        assertEquals(5, switched.getInt("account_type"));
        assertTrue(AccountRoutes.isLive(switched.getString("access_token")));
        // After the switch, this install stores the first player's open id.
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
        // Besides the toast, the Google account is signed out and the user center dialog is
        // showing again.
        assertNull("signed out", GoogleSignIn.getLastSignedInAccount(center));
        assertTrue("the user center is back", shownText("Sign in with Google"));
        // Back (or a tap outside) closes it.
        shownDialog("Sign in with Google").cancel();
        Boot.waitFor("the user center closing", center::isFinishing);
    }

    @Test
    public void thirdUserCenterListsTheLoginsLinksTwitterAndFacebookAndLogsOut() throws Exception {
        GameActivity game = AccountBoot.launch();
        String guest = AccountBoot.guestLogin(game).getString("access_token");
        // Setting this config key before the ball is clicked makes the click start
        // ThirdUserCenterActivity instead of the WebBrowsingActivity popup.
        config().put("lib_billing_reflex_class_name", "OtherPurchaseManager");
        Boot.waitFor("the ball", () -> ball(game) != null && ball(game).isShown());
        ball(game).findViewById(1).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ThirdUserCenterActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its rows are laid out
        // before they are read.
        ThirdUserCenterActivity center = Robolectric.buildActivity(ThirdUserCenterActivity.class, started).setup().get();
        ViewGroup rows = center.findViewById(R.id.jk_user_container_select);
        assertEquals("Google, Facebook and Twitter", 3, rows.getChildCount());
        // The logout button stays hidden until one of the rows has logged in.
        assertFalse(center.findViewById(R.id.jk_user_logout).isShown());

        // Twitter goes through event 2003, its screen's answer through the activity's result.
        rows.getChildAt(2).performClick();
        signInResult(center, Activity.RESULT_OK, TwitterAuthClient.resultIntent(42L, "cat", "tw-token", "s"));
        Boot.waitFor("the Twitter name", () -> "cat".equals(rowText(rows, 2)));
        assertTrue(center.findViewById(R.id.jk_user_logout).isShown());
        String twitter = AccountBoot.loginResult().getString("access_token");
        assertNotEquals(guest, twitter);
        // The login result now has account_type 7 and a token unlike the guest's.
        assertEquals(7, AccountBoot.loginResult().getInt("account_type"));

        // Facebook starts from the LoginButton laid over its row.
        ((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
        signInResult(center, Activity.RESULT_OK, LoginManager.resultIntent("fb-7", "fb-token", "Bo"));
        Boot.waitFor("the Facebook name", () -> "Bo".equals(rowText(rows, 1)));
        // Linking Facebook leaves the Twitter row's name in place.
        assertEquals("cat", rowText(rows, 2));

        // Logging out needs the network.
        ShadowConnectivityManager network = shadowOf(center.getSystemService(ConnectivityManager.class));
        // The connected network info is kept so it can be put back for the second logout.
        NetworkInfo connected = center.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        center.findViewById(R.id.jk_user_logout).performClick();
        // The popup is confirmed even with no network. The check comes after the confirm, so the
        // toast shows and the center stays open.
        confirmLogout(game);
        assertEquals("The network is not connected", ShadowToast.getTextOfLatestToast());
        assertFalse(center.isFinishing());

        network.setActiveNetworkInfo(connected);
        center.findViewById(R.id.jk_user_logout).performClick();
        confirmLogout(game);
        Boot.waitFor("the logout", () -> center.isFinishing());
        Boot.waitFor("the logout callback", () -> Boot.lastScript("window.SDKManager.LogoutCallback(") != null);
        // After logout, the token of the last login result is no longer live on the local server.
        assertFalse(AccountRoutes.isLive(AccountBoot.loginResult().getString("access_token")));
    }

    /** Confirms the logout popup that the SDK opened from the game. */
    private static void confirmLogout(GameActivity game) {
        Boot.waitFor("the logout popup", () -> true);
        // The popup intent must be the next one in the game's queue; getNextStartedActivity
        // removes it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(4, started.getIntExtra("dialog_id", -1));
        // It must carry dialog_id 4 and target UserHelpActivity. The activity is built here
        // because Robolectric records started activities but does not launch them.
        UserHelpActivity help = Robolectric.buildActivity(UserHelpActivity.class, started).setup().get();
        AccountBoot.click("OK");
        Boot.waitFor("the popup closing", () -> help.isFinishing());
    }

    private static String rowText(ViewGroup rows, int index) {
        // Each row's first child holds its label. Any other view type gives null, which never
        // equals an expected name.
        View row = ((ViewGroup) rows.getChildAt(index)).getChildAt(0);
        return row instanceof RoundTextView ? ((RoundTextView) row).getText().toString() : null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> config() throws Exception {
        // Reads the static config field by reflection. The map returned is the one ConfigLoader
        // holds, so a put changes what the SDK reads next.
        Field field = ConfigLoader.class.getDeclaredField("config");
        field.setAccessible(true);
        return (Map<String, String>) field.get(null);
    }

    static View ball(Activity game) {
        // The ball is found by its tag in the window's decor view; null means it is not attached.
        return game.getWindow().getDecorView().findViewWithTag("evlato_float_ball");
    }

    private static void drag(View view, float dx, float dy) {
        // All four events share one timestamp, and their coordinates are relative to the view,
        // starting at (5, 5).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The halfway move gives the view one move before the final one, which ends at (5 + dx, 5
        // + dy). For dx 60 and dy 150 that is (65, 155).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + dx / 2, 5 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
    }

    /** The popup host the activity started last (skipping other screens). */
    static Intent startedPopup(Activity from) {
        Intent found = null;
        // The loop empties the whole queue and keeps the last WebBrowsingActivity intent, so
        // intents for other screens are dropped.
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
        // Only intents started for a result are looked at, so plain startActivity calls do not
        // count.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", started);
        // receiveResult looks up the request code used with this intent and delivers the result to
        // the activity's onActivityResult.
        shadowOf(host).receiveResult(started.intent, resultCode, data);
        Boot.waitFor("the looper", () -> true);
    }

    /** Whether a shown dialog shows the text. */
    static boolean shownText(String text) {
        return shownView(text) != null;
    }

    /** The first view of a shown dialog that shows the text, or null. */
    static View shownView(String text) {
        // getShownDialogs lists every dialog shown so far, including ones closed since, so
        // isShowing and a shown decor view are checked too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> views = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches text that contains the search, ignoring case. The first
            // match in the first live dialog wins.
            if (dialog.isShowing() && dialog.getWindow().getDecorView().isShown() && !views.isEmpty()) {
                return views.get(0);
            }
        }
        return null;
    }

    /** The shown dialog that shows the text. */
    static Dialog shownDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog chosen is the one whose decor view is the root of the view shownView
            // finds, so a shown dialog must show the text when this is called.
            if (dialog.isShowing() && dialog.getWindow().getDecorView() == shownView(text).getRootView()) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** The app's data gone, as on a new install. */
    static void clearPreferences() {
        // commit writes synchronously, so the next launch already reads the emptied preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiEndpoints.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
