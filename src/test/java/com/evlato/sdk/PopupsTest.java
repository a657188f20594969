/*
 * Drives the SDK's popups from a launched game against the local server. It covers the help screen
 * with its copy and screenshot actions, the logout confirmation, the agreement's links, and the
 * page shown when a third-party session has expired. It also covers third-party sign-in on the
 * agreement popup and the account form's input checks. Popups are reached by clicking dialog
 * buttons by text and turning started intents into built activities. Outcomes are read from
 * toasts, started intents, the server's live tokens and the game's login callback.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;

import com.evlato.sdk.login.AccountLoginPresenter;

import com.evlato.sdk.ui.activity.UserHelpActivity;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.evlato.sdk.ui.activity.WebViewActivity;
import com.evlato.sdk.ui.popup.RoundTextView;
import com.evlato.sdk.ui.popup.plane.PopupController;
import com.evlato.sdk.utils.SpHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.listener.PlatformActionListener;
import com.quanorix.firebaselib.login.GoogleLoginer;

import java.io.File;
import java.lang.reflect.Field;

import game.Boot;
import game.GameActivity;
import game.SDKManager;
import localserver.AccountRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The popups: help, logout, the agreement and the expired session, and the account form's checks. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
    }

    @After
    public void tearDown() throws Exception {
        AccountBoot.settle();
    }

    @Test
    public void helpShowsTheIdCopiesItSavesAScreenshotAndCloses() throws Exception {
        GameActivity game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        // Get help in the user center starts UserHelpActivity with dialog id 3, which must show
        // the id saved under bind_open_id and the support address.
        ScreensTest.openUserCenter(game);
        AccountBoot.click("Get help");
        UserHelpActivity help = openHelp(game, 3);
        String uid = SpHelper.getString(game, "bind_open_id");
        assertFalse(uid.isEmpty());
        assertTrue(ScreensTest.shownText(uid));
        assertTrue(ScreensTest.shownText("support@mail.example"));

        ScreensTest.shownView("Copy").performClick();
        ClipboardManager clipboard = help.getSystemService(ClipboardManager.class);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // External storage is marked mounted and the write permission is asked for. The test
        // answers the request with a denial, and the toast must still name a saved, non-empty
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountBoot.click("Save screenshot");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        help.onRequestPermissionsResult(456, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Screenshot saved to "));
        assertTrue(toast, new File(toast.substring("Screenshot saved to ".length())).length() > 0);

        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(1002).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void logoutAsksAndEndsTheSessionOnlyWhenConfirmed() throws Exception {
        GameActivity game = AccountBoot.launch();
        String token = AccountBoot.guestLogin(game).getString("access_token");
        ScreensTest.openUserCenter(game);
        AccountBoot.click("Log out");
        // Log out asks for confirmation with dialog id 4; Cancel closes it and the token stays
        // live on the server.
        UserHelpActivity cancelled = openHelp(game, 4);
        AccountBoot.click("Cancel");
        assertTrue(cancelled.isFinishing());
        assertTrue(AccountRoutes.isLive(token));

        // The user center is still showing, so its Log out is pressed again. This time OK ends the
        // session, tells the game and hides the ball.
        AccountBoot.click("Log out");
        UserHelpActivity confirmed = openHelp(game, 4);
        AccountBoot.click("OK");
        assertTrue(confirmed.isFinishing());
        Boot.waitFor("the logout callback", () -> Boot.lastScript("window.SDKManager.LogoutCallback(") != null);
        assertFalse(AccountRoutes.isLive(token));
        assertFalse("the ball goes", ScreensTest.ball(game).isShown());
    }

    @Test
    public void agreementOpensTermsAndPrivacyPages() throws Exception {
        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        AccountBoot.openPopup(game, 0);
        AccountBoot.click("Terms of Service");
        // Each link opens WebViewActivity with the page address passed as the webUrl extra.
        assertEquals("https://www.sdk-vendor.example/EULA/", openPage(game));
        AccountBoot.click("Privacy Agreement");
        assertEquals("https://www.sdk-vendor.example/privacy_policy/", openPage(game));
    }

    @Test
    public void expiredThirdSessionOffersLoginAgainOrGuest() throws Exception {
        GameActivity game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        // The guest gets a Google login linked from the user center, and that token is the one the
        // server will expire.
        String google = linkGoogle(game);

        // "Log in again": a guest login, then the user center to sign in with.
        GameActivity again = expireAndRestart(google);
        AccountBoot.click("Log in again");
        // Peeking leaves the intent queued; the wait ends once a popup host with dialog id 1 has
        // been started.
        Boot.waitFor("the user center", () -> {
            Intent next = shadowOf(again).peekNextStartedActivity();
            return next != null && next.getIntExtra("dialog_id", -1) == 1;
        });
        String guest = AccountBoot.loginResult().getString("access_token");
        assertNotEquals(google, guest);
        assertTrue(AccountRoutes.isLive(guest));

        // "Play as guest": only the guest login.
        AccountBoot.newProcess();
        // The second half starts from cleared preferences too, so the stored Google login of the
        // first half cannot carry over.
        ScreensTest.clearPreferences();
        game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        String linked = linkGoogle(game);
        GameActivity third = expireAndRestart(linked);
        AccountBoot.click("Play as guest");
        // loginToken reads the latest callback, so the wait ends only once that callback holds a
        // token that is neither the expired one nor empty.
        Boot.waitFor("the guest login", () -> !linked.equals(loginToken()) && !loginToken().isEmpty());
        assertFalse(AccountBoot.startedPopup(third));
    }

    @Test
    public void expiredSessionPageShownAgainAfterAFailedRetryStillAnswersAnOutsideTap() throws Exception {
        GameActivity game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        // The server forgets the guest, so playing on as it fails and the page comes back.
        AccountRoutes.clear();
        // The expired-session page, dialog id 2, is opened directly without a Login call.
        Robolectric.buildActivity(WebBrowsingActivity.class, new Intent(game, WebBrowsingActivity.class)
                .putExtra("dialog_id", 2)).setup();
        AccountBoot.click("Play as guest");
        // The dialog is taken right after the click. The wait ends when it is showing again after
        // the failed guest login, and cancelling it stands for the tap outside.
        Dialog page = ShadowDialog.getLatestDialog();
        Boot.waitFor("the page again", page::isShowing);
        page.cancel();
        // The cancel must still bring a new guest whose token the server knows.
        Boot.waitFor("a new guest's login", () -> AccountRoutes.isLive(loginToken()));
    }

    @Test
    public void thirdPartySignInOnTheAgreementPopupLogsInAsItsPlatform() throws Exception {
        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        PopupController popup = AccountBoot.popupOf(AccountBoot.openPopup(game, 0));
        // The presenter and its platformListener are private, so reflection hands the test the
        // listener a completed sign-in reports to. The open id from nanoTime is new on every run.
        Field presenter = PopupController.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field listener = AccountLoginPresenter.class.getDeclaredField("platformListener");
        listener.setAccessible(true);
        Platform google = new Platform();
        google.setName(GoogleLoginer.NAME);
        google.setOpenId("g-" + System.nanoTime());
        google.setToken("id-token");
        google.setUserName("Ann");
        ((PlatformActionListener) listener.get(presenter.get(popup))).OnComplete(google);
        // A Google platform login is expected to come back as account type 5.
        assertEquals(5, AccountBoot.loginResult().getInt("account_type"));
    }

    @Test
    public void roundTextViewFromALayoutShowsItsBackgroundAndIcon() {
        // A layout builds the view through the two-argument constructor.
        RoundTextView label = new RoundTextView(RuntimeEnvironment.getApplication(), null);
        label.setBackgroundStyle(false, "pop_btn");
        label.setIconGravity(Gravity.LEFT, "user_icon_google");
        // Index 0 of the compound drawables is the left one, matching Gravity.LEFT in
        // setIconGravity.
        assertNotNull(label.getBackground());
        assertNotNull(label.getCompoundDrawables()[0]);
    }

    @Test
    public void accountFormChecksItsFieldsAndTheNetwork() throws Exception {
        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        PopupController popup = AccountBoot.popupOf(AccountBoot.openPopup(game, 0));
        // Each row is event, name, password, confirm, account type and expected toast. The rows
        // cover an empty name, an empty password, abc being too short, abc_123 with an underscore,
        // a mismatched confirm, and mao not being an email for type 8.
        String[][] cases = {
                {"1", "", "abc123", "abc123", "8", "account name is Null"},
                {"1", "mao@mail.example", "", "", "8", "password is Null"},
                {"2", "mao@mail.example", "abc", "abc", "8", "The password must be composed of letters and numbers from 6 to 15 digits"},
                {"2", "mao@mail.example", "abc_123", "abc_123", "8", "The password must be composed of letters and numbers from 6 to 15 digits"},
                {"2", "mao@mail.example", "abc123", "abc124", "8", "Confirm password is wrong"},
                {"1", "mao", "abc123", "abc123", "8", "Please enter the correct email"},
        };
        for (String[] c : cases) {
            popup.onPageEvent(Integer.parseInt(c[0]), form(c[1], c[2], c[3], Integer.parseInt(c[4])));
            assertEquals(c[1] + "/" + c[2], c[5], ShadowToast.getTextOfLatestToast());
        }
        // A name that is not an email is fine for other account types; offline nothing is sent.
        shadowOf(game.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        popup.onPageEvent(1, form("mao", "abc123", "abc123", 2));
        assertEquals("The network is not connected", ShadowToast.getTextOfLatestToast());
        assertTrue("the popup stays", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The confirm value is kept apart from the password so a mismatch can be tried.
     */
    private static Bundle form(String name, String password, String confirm, int type) {
        Bundle data = new Bundle();
        data.putString("account_name", name);
        data.putString("pwd", password);
        data.putString("confirm_pwd", confirm);
        data.putInt("account_type", type);
        return data;
    }

    /** Signs the logged-in player in with Google from the user center; returns the new token. */
    private static String linkGoogle(GameActivity game) throws Exception {
        WebBrowsingActivity center = ScreensTest.openUserCenter(game);
        AccountBoot.click("Sign in with Google");
        // A fresh open id from nanoTime makes each linked Google account new to the server; the
        // center finishing marks the login as done.
        ScreensTest.signInResult(center, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-" + System.nanoTime(), "id-token", "Ann"));
        Boot.waitFor("the Google login", () -> center.isFinishing());
        return AccountBoot.loginResult().getString("access_token");
    }

    /** The server ends the session; the next start asks about the expired third-party login. */
    private static GameActivity expireAndRestart(String token) throws Exception {
        // Expiring on the server and restarting makes the next Login open the expired-session
        // page, dialog id 2, instead of logging in.
        AccountRoutes.expire(token);
        AccountBoot.newProcess();
        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        AccountBoot.openPopup(game, 2);
        return game;
    }

    private static String loginToken() {
        // loginResult throws checked exceptions, which the wait conditions calling this cannot
        // pass on, so they become an AssertionError.
        try {
            return AccountBoot.loginResult().getString("access_token");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static UserHelpActivity openHelp(GameActivity game, int dialogId) {
        // Waits for any started activity, consumes it and checks its dialog id, then builds the
        // help screen from that intent.
        Boot.waitFor("the help popup", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(dialogId, started.getIntExtra("dialog_id", -1));
        return Robolectric.buildActivity(UserHelpActivity.class, started).setup().get();
    }

    /** The web page the SDK opened from the game: its address. */
    private static String openPage(GameActivity game) {
        // The page activity is built too, so its setup runs with the intent's webUrl extra before
        // the address is returned.
        Boot.waitFor("the web page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(WebViewActivity.class, started).setup();
        return started.getStringExtra("webUrl");
    }
}
