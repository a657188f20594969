/*
 * Runs the account SDK's login flows against the local server. Each test starts from an empty
 * server and blank app state, and ends once no request is left in flight. Restarts go through
 * newProcess, which leaves the app's saved preferences alone, so a second launch shows what the
 * SDK does with a stored login: the tests expect a guest token to be reused and an expired one to
 * be replaced. Clearing the preferences stands for a new install. Single mode, registration errors
 * and logout are covered as well.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.bradedex.track.JKSdk;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.config.ConfigLoader;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.evlato.sdk.ui.popup.plane.PopupController;
import com.evlato.sdk.utils.SpHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import game.Boot;
import game.GameActivity;
import game.SDKManager;
import localserver.AccountRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
    }

    @After
    public void tearDown() throws Exception {
        AccountBoot.settle();
    }

    @Test
    public void guestAgreesOnFirstStartAndLogsInWithItsTokenOnTheNext() throws Exception {
        GameActivity game = AccountBoot.launch();
        // The first start activates the device with a request signed from the loaded config.
        Boot.waitFor("the activation", () -> AccountRoutes.activations() == 1);
        SDKManager.Login();
        // Dialog id 0 is the agreement popup, and agreeing there logs in a new guest.
        WebBrowsingActivity popup = AccountBoot.openPopup(game, 0);
        AccountBoot.click("Agree");
        JSONObject first = AccountBoot.loginResult();
        String token = first.getString("access_token");
        assertTrue(first.toString(), AccountRoutes.isLive(token));
        assertEquals(1, first.getInt("account_type"));
        assertTrue("the popup closes", popup.isFinishing());

        // The restart keeps the stored preferences, so the next Login answers from the saved token
        // with no popup at all.
        AccountBoot.newProcess();
        GameActivity again = AccountBoot.launch();
        SDKManager.Login();
        JSONObject second = AccountBoot.loginResult();
        assertEquals(token, second.getString("access_token"));
        assertFalse("no popup on the next start", AccountBoot.startedPopup(again));
        // The refreshed expiry is kept in Unix seconds, like every other.
        long expiry = SpHelper.getLong(app(), "TOKEN_SURVIVAL_TIME");
        // The stored expiry must sit within a minute of now plus 7200 seconds. With the clock at
        // 1,700,000,000 s the target is 1,700,007,200, while a value kept in milliseconds would be
        // about a thousand times too large.
        assertTrue(String.valueOf(expiry), Math.abs(expiry - (System.currentTimeMillis() / 1000 + 7200)) < 60);
    }

    @Test
    public void expiredGuestTokenLogsTheSameGuestInAgain() throws Exception {
        String token = AccountBoot.guestLogin(AccountBoot.launch()).getString("access_token");
        // The server now refuses this token, while the app still holds it for the next start.
        AccountRoutes.expire(token);

        AccountBoot.newProcess();
        GameActivity again = AccountBoot.launch();
        SDKManager.Login();
        // The game hears of the refused token, then of the guest's new login.
        Boot.waitFor("the second login", () -> AccountBoot.scripts().stream()
                .filter(script -> script.startsWith("window.AndroidSDK.LoginCallback(")).count() == 2);
        // The callback argument is an escaped JSON string, so an empty access token shows up with
        // backslash-escaped quotes; one such callback must be among the two.
        assertTrue(AccountBoot.scripts().toString(), AccountBoot.scripts().stream()
                .anyMatch(script -> script.contains("\\\"access_token\\\":\\\"\\\"")));
        JSONObject second = AccountBoot.loginResult();
        assertNotEquals(token, second.getString("access_token"));
        assertTrue(AccountRoutes.isLive(second.getString("access_token")));
        assertFalse(AccountBoot.startedPopup(again));
    }

    @Test
    public void singleModeLogsInAsGuestWithoutThePopup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Properties config = new Properties();
        // The bundled config is loaded, switched to single mode, installed as ConfigLoader's map
        // and written out through the private saveToPreferences, all before launch, so the SDK
        // starts in that mode.
        config.load(app.getAssets().open("TrackSdkConfig.properties"));
        config.put("single", "1");
        AccountBoot.set(ConfigLoader.class, "config", new HashMap<>(config));
        Method save = ConfigLoader.class.getDeclaredMethod("saveToPreferences", Context.class);
        save.setAccessible(true);
        save.invoke(null, app);

        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        JSONObject result = AccountBoot.loginResult();
        assertTrue(AccountRoutes.isLive(result.getString("access_token")));
        assertFalse(AccountBoot.startedPopup(game));
    }

    @Test
    public void accountRegistersThenLogsInOnlyWithItsPassword() throws Exception {
        GameActivity game = AccountBoot.launch();
        SDKManager.Login();
        PopupController popup = AccountBoot.popupOf(AccountBoot.openPopup(game, 0));
        // Event 2 submits the form as a registration, and account type 8 is what the test expects
        // back for this email account.
        popup.onPageEvent(2, account("mao@mail.example", "abc123", 8));
        JSONObject registered = AccountBoot.loginResult();
        assertEquals(8, registered.getInt("account_type"));
        assertTrue(AccountRoutes.isLive(registered.getString("access_token")));

        // Registering the same email a second time is refused with a toast instead of a login.
        popup.onPageEvent(2, account("mao@mail.example", "abc123", 8));
        Boot.waitFor("the taken name", () -> "email already exist".equals(ShadowToast.getTextOfLatestToast()));

        // The same account on a new install.
        AccountBoot.newProcess();
        // Clearing the SDK's preferences file after the restart removes the stored account, as on
        // a new install.
        app().getSharedPreferences(ApiEndpoints.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        GameActivity again = AccountBoot.launch();
        SDKManager.Login();
        popup = AccountBoot.popupOf(AccountBoot.openPopup(again, 0));
        // Event 1 submits the form as a login; a wrong password still reaches the game as a
        // callback with an empty token, followed by a toast.
        popup.onPageEvent(1, account("mao@mail.example", "wrong99", 8));
        JSONObject refused = AccountBoot.loginResult();
        assertEquals("", refused.getString("access_token"));
        Boot.waitFor("the refusal", () -> "wrong account name or password".equals(ShadowToast.getTextOfLatestToast()));

        popup.onPageEvent(1, account("nobody@mail.example", "abc123", 8));
        Boot.waitFor("the unknown account", () -> "account not exists".equals(ShadowToast.getTextOfLatestToast()));

        popup.onPageEvent(1, account("mao@mail.example", "abc123", 8));
        // The refused login's callback is already recorded, so loginResult alone would return it;
        // the wait holds until the latest callback carries account type 8.
        Boot.waitFor("the login", () -> {
            String script = Boot.lastScript("window.AndroidSDK.LoginCallback(");
            return script != null && script.contains("\\\"account_type\\\":8");
        });
        assertTrue(AccountRoutes.isLive(AccountBoot.loginResult().getString("access_token")));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() throws Exception {
        String token = AccountBoot.guestLogin(AccountBoot.launch()).getString("access_token");
        // No logout callback may exist before the logout, or the wait below could pass without
        // one.
        assertNull(Boot.lastScript("window.SDKManager.LogoutCallback("));
        JKSdk.logout();
        Boot.waitFor("the logout callback", () -> Boot.lastScript("window.SDKManager.LogoutCallback(") != null);
        assertFalse(AccountRoutes.isLive(token));
    }

    /**
     * The password goes into both fields, so the form's confirm check always passes here.
     */
    private static Bundle account(String name, String password, int type) {
        Bundle data = new Bundle();
        data.putString("account_name", name);
        data.putString("pwd", password);
        data.putString("confirm_pwd", password);
        data.putInt("account_type", type);
        return data;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
