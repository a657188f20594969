/*
 * Checks the calls the SDK makes back into the game's script. The init values must carry device
 * data, and a reported event must reach the local log service with the user's id. The stop, resume
 * and network callbacks must only appear once a player has logged in.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameHooksTest {

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
    }

    @After
    public void tearDown() throws Exception {
        AccountBoot.settle();
    }

    @Test
    public void initCallbackCarriesTheDeviceValues() throws Exception {
        AccountBoot.launch();
        SDKManager.Init("{}");
        String script = Boot.lastScript("window.AndroidSDK.InitCallback(");
        assertNotNull(script);
        // Parsed like a login result: the quoted argument is unescaped to JSON text, then read as
        // an object.
        String quoted = script.substring("window.AndroidSDK.InitCallback(".length(), script.length() - 1);
        JSONObject values = new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
        assertEquals(Build.MODEL, values.getJSONObject("deviceInfo").getString("MODEL"));
        assertEquals(Build.VERSION.RELEASE, values.getJSONObject("phoneMessages").getString("android_version_name"));
        assertTrue(values.getJSONObject("phoneMessages").has("language"));
    }

    @Test
    public void reportedEventReachesTheLogServiceWithTheUser() throws Exception {
        AccountBoot.guestLogin(AccountBoot.launch());
        // Event 150 with a custom level is reported; the log service should store it as a
        // customize event with the level under data, the uid and the sdk_events store.
        SDKManager.Report("{\"event_id\":150,\"customizeEvent\":{\"level\":3}}");
        Boot.waitFor("the event in the log service", () -> event(150) != null);
        JSONObject event = event(150);
        assertEquals(3, event.getJSONObject("data").getInt("level"));
        assertTrue(event.getString("uid").length() > 0);
        assertEquals("sdk_events", event.getString("__store__"));
    }

    @Test
    public void foregroundAndNetworkReachTheGameOnlyAfterLogin() throws Exception {
        // The controller is kept so the test can pause and resume the activity itself.
        ActivityController<GameActivity> game = AccountBoot.launching();
        game.pause().resume();
        // A wait that holds at once, giving pending main-thread work its turn before the check
        // that no stop callback was sent.
        Boot.waitFor("the looper", () -> true);
        assertNull(Boot.lastScript("window.SDKManager.AppStopCallback("));

        AccountBoot.guestLogin(game.get());
        game.pause();
        Boot.waitFor("the stop callback", () -> Boot.lastScript("window.SDKManager.AppStopCallback(") != null);
        game.resume();
        Boot.waitFor("the resume callback", () -> Boot.lastScript("window.SDKManager.AppResumeCallback(") != null);
        Boot.waitFor("the network state", () -> Boot.lastScript("window.SDKManager.NetworkResult('1')") != null);
    }

    private static JSONObject event(int id) {
        // Returns the first logged customize event with this id, or null while none has arrived.
        for (JSONObject log : AccountRoutes.logs()) {
            if ("customize".equals(log.optString("event")) && log.optInt("event_id") == id) {
                return log;
            }
        }
        return null;
    }
}
