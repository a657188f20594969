/*
 * Boots GameActivity under Robolectric against the local server and checks what the bridge shows
 * on screen or sends to the game script. The tests cover the splash, the init ids, the preset URL
 * built from the version config, failure dialogs, the update path, the clipboard answer, the
 * restart tip and the network state. setUp resets static state that would otherwise carry between
 * tests: sent scripts, CDN routes, update URL, preset URL and the tick counter. bootToEngine
 * returns only once the engine view is in the content frame, so later bridge calls meet a started
 * engine.
 */
package game;

import static game.Boot.lastScript;
import static game.Boot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.braletor.ads.config.TrackSdkConfig;

import java.lang.reflect.Field;
import java.util.HashMap;

import layaair.game.browser.ConchJNI;
import localserver.CdnRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built so Config.cdn already points at the local server; it
        // also marks the game as entered.
        Boot.server();
        ConchJNI.scripts.clear();
        CdnRoutes.clear();
        SDKManager.APK_UPDATE_URL = "";
        SDKManager.presetUrl = null;
        // tickCount is reset through reflection so the restart-tip count starts at zero for every
        // test.
        setStatic(SDKManager.class, "tickCount", 0);
    }

    /**
     * The value must fit the field's type; an Integer 0 is unboxed into an int field.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static GameActivity bootToEngine() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine view is added only after the version config loads, so this idles the main
        // looper until the content frame has a child.
        waitFor("the engine view", () -> content.getChildCount() > 0);
        return activity;
    }

    /**
     * Looks only at AlertDialogs still showing; String.valueOf turns a null title into "null",
     * which no asked-for title matches.
     */
    private static boolean dialogShown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog
                    && title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootShowsSplashUntilTheGameHidesIt() {
        bootToEngine();
        // The splash stays up after boot until the game calls hideSplash.
        assertTrue(JSBridge.mSplashDialog.isShowing());
        JSBridge.hideSplash();
        assertFalse(JSBridge.mSplashDialog.isShowing());
    }

    @Test
    public void videoViewWithoutItsDialogMeasuresAsAPlainView() {
        // Without its dialog the view takes the exact 300-pixel width spec like any plain View.
        LaunchVideoView view = new LaunchVideoView(bootToEngine(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
    }

    @Test
    public void initCallbackCarriesTheConfiguredIds() {
        bootToEngine();
        SDKManager.Init("{}");
        String script = lastScript("window.AndroidSDK.InitCallback(");
        assertNotNull(script);
        // The JSON is escaped inside the script text, so each quote appears as backslash-quote and
        // the Java literal spells both.
        assertTrue(script, script.contains("\\\"app_id\\\":1001"));
        assertTrue(script, script.contains("\\\"platform_id\\\":1"));
        assertTrue(script, script.contains("\\\"channel_id\\\":3"));
        assertTrue(script, script.contains("\\\"distributor_id\\\":7"));
    }

    @Test
    public void presetUrlHoldsTheVersionConfig() {
        bootToEngine();
        String preset = JSBridge.presetUrl();
        // Ids and env come first in a fixed order; the cdn path joins app and platform id as
        // 1001_1 with env and version.
        assertTrue(preset, preset.startsWith("?appId=1001&pid=1&channelId=3&distributorId=7&env=product"));
        assertTrue(preset, preset.contains("&version=1.0.7"));
        assertTrue(preset, preset.contains("&cdn=/game/1001_1/product/1.0.7"));
        assertEquals("", SDKManager.APK_UPDATE_URL);
        // Whatever the local base, getCDN hands back an https address.
        assertTrue(JSBridge.getCDN(), JSBridge.getCDN().startsWith("https://"));
    }

    @Test
    public void missingVersionConfigShowsTheFailureDialog() {
        // The extra path makes the version-config fetch fail, so the failure dialog shows instead
        // of the engine.
        Config.cdn += "/missing";
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor("the failure dialog", () -> dialogShown("进入游戏失败"));
    }

    @Test
    public void newerApkTakesTheUpdatePathAndStillStartsTheEngine() {
        // Publishing 1.0.8 for app 1001, platform 1, newer than the configured 1.0.7, sets the
        // update path but leaves it out of the preset URL.
        CdnRoutes.publishApk("1001", "1", "1.0.8");
        bootToEngine();
        assertEquals("/apk/1001_1/1.0.8.apk", SDKManager.APK_UPDATE_URL);
        assertFalse(JSBridge.presetUrl().contains("apk_update_url"));
    }

    @Test
    public void loaderFailureShowsTheFailureDialog() throws Exception {
        // As when TrackSdkConfig.properties could not be read.
        setStatic(TrackSdkConfig.class, "save", new HashMap<>());
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            waitFor("the failure dialog", () -> dialogShown("进入游戏失败"));
        } finally {
            // Restored to null even when the wait times out, so the emptied map does not reach
            // later tests.
            setStatic(TrackSdkConfig.class, "save", null);
        }
    }

    @Test
    public void clipboardAnswersZero() {
        GameActivity activity = bootToEngine();
        SDKManager.SetClipboardData("invite-42");
        // The copy is answered by a script carrying 0, and the clipboard then holds the exact
        // text.
        waitFor("the clipboard answer", () -> ConchJNI.scripts.contains("SDKManager.SetClipboardData(0)"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void restartTipShowsAfterSixteenTicksWithoutEntry() throws Exception {
        // Overrides the entry flag Boot.server set; with tickCount at 15, one more tick reaches
        // sixteen.
        SDKManager.entryGame = false;
        setStatic(SDKManager.class, "tickCount", 15);
        try {
            bootToEngine();
            waitFor("the restart tip", () -> dialogShown("离线启动失败"));
        } finally {
            // Put back in finally so nothing after this test sees the game as not entered.
            SDKManager.entryGame = true;
        }
    }

    @Test
    public void networkStatFollowsTheConnection() {
        GameActivity activity = bootToEngine();
        assertEquals(1, JSBridge.getNetworkStat());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the stat drops from 1 to 0.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, JSBridge.getNetworkStat());
    }
}
