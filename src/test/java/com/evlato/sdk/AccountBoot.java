/*
 * Test support that restarts the account SDK and the game inside one Robolectric run and drives
 * their screens. newProcess blanks static fields by reflection so the next launch starts as a new
 * process would. Before that, settle waits out network work and main-looper tasks so nothing from
 * the old run lands in the reset state. firstStart adds an empty local server, and launch builds
 * GameActivity and waits for the SDK load. The popup helpers turn intents the game started into
 * built activities, press dialog buttons by their text, and read the login callback back out of
 * the recorded scripts.
 */
package com.evlato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradedex.track.JKSdk;
import com.evlato.sdk.api.LocalStorage;
import com.evlato.sdk.config.ConfigLoader;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.floatball.model.FloatPoint;
import com.evlato.sdk.model.bean.account.LoginParams;
import com.evlato.sdk.model.bean.account.OauthData;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.oauth.OAuthManager;
import com.evlato.sdk.oauth.ThirdAccountManager;
import com.evlato.sdk.oauth.pay.PaymentManager;
import com.evlato.sdk.tracker.SdkSettings;
import com.evlato.sdk.tracker.TrackHandler;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.evlato.sdk.ui.popup.plane.PopupController;
import com.evlato.sdk.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import game.Boot;
import game.GameActivity;
import game.SDKManager;
import layaair.game.browser.ConchJNI;
import localserver.AccountRoutes;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the game as a fresh process would, and finds the account SDK's screens. */
public final class AccountBoot {

    private AccountBoot() {
    }

    /** Drops the static state of the account SDK and the game, as a new process has it. */
    public static void newProcess() throws Exception {
        // Settling comes first so that no request still running, and no answer still queued on the
        // main looper, writes into these fields after they are reset.
        settle();
        set(JKSdk.class, "sApp", null);
        set(TrackSDK.class, "sInstance", null);
        set(TrackSDK.class, "mainHandler", null);
        set(TrackSDK.class, "mHostContext", null);
        set(TrackSDK.class, "mActivity", null);
        set(TrackSDK.class, "sCurrentActivity", null);
        set(TrackSDK.class, "mFloatView", null);
        set(TrackSDK.class, "mDisplay", View.GONE);
        set(TrackSDK.class, "sIsHidden", false);
        set(TrackSDK.class, "SINGLE", false);
        set(TrackSDK.class, "sFloatPoint", new FloatPoint());
        set(OAuthManager.class, "instance", null);
        set(OAuthManager.class, "oauthData", new OauthData());
        set(OAuthManager.class, "accountList", null);
        set(OAuthManager.class, "fileTag", "file");
        // The user info object is blanked in place rather than replaced: each declared field of a
        // fresh LoginParams is copied onto it, so every holder of that same reference sees the
        // empty values.
        LoginParams user = OAuthManager.getUserInfo();
        LoginParams blank = new LoginParams();
        for (Field field : LoginParams.class.getDeclaredFields()) {
            field.setAccessible(true);
            field.set(user, field.get(blank));
        }
        // Each of these classes loses its static instance, so nothing built in the earlier run is
        // reused.
        for (Class<?> type : new Class<?>[]{LocalStorage.class, NetworkChecker.class, TrackHandler.class,
                PaymentManager.class, ThirdAccountManager.class, EventBus2.class, ConfigLoader.class}) {
            set(type, "instance", null);
        }
        set(ConfigLoader.class, "config", null);
        set(DeviceUtils.class, "sContext", null);
        set(DeviceUtils.class, "sData", null);
        set(SdkSettings.class, "sTrackHandler", null);
        set(SdkSettings.class, "sLoggedIn", false);
        set(AliyunReporter.class, "sProjectUrl", null);
        set(SDKManager.class, "mLoginResult", null);
        set(SDKManager.class, "enteredOnce", false);
        ConchJNI.scripts.clear();
    }

    /**
     * Writes a static field by reflection. An unknown name fails with NoSuchFieldException and a
     * final field with IllegalArgumentException, so a renamed or final field stops the test
     * instead of being silently skipped. Boxed values such as View.GONE are unboxed for a
     * primitive field.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (Modifier.isFinal(field.getModifiers())) {
            throw new IllegalArgumentException(name + " is final");
        }
        field.set(null, value);
    }

    /** Waits until no request of the account SDK is in flight and its answers have been handled. */
    static void settle() throws Exception {
        // With no NetworkChecker instance yet, no request can have gone through its executor, so
        // there is nothing to wait for.
        Field field = NetworkChecker.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object checker = field.get(null);
        if (checker == null) {
            return;
        }
        Field executor = NetworkChecker.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(checker);
        // All three must hold at once: no task running, none queued, and an idle main looper,
        // which covers answers delivered as main-thread tasks.
        Boot.waitFor("the requests in flight", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A first start: the local server with no users, and the app with no data. */
    public static void firstStart() throws Exception {
        // Waits out the previous test's work before calling Boot.server, dropping the server's
        // users and resetting the static state, in that order.
        settle();
        Boot.server();
        AccountRoutes.clear();
        newProcess();
    }

    /** Launches the game and waits until the SDK has loaded. */
    public static GameActivity launch() {
        return launching().get();
    }

    static ActivityController<GameActivity> launching() {
        // setup() takes the activity through create, start and resume; the wait on
        // DeviceUtils.isInitialized then covers whatever of the SDK load is still pending.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Boot.waitFor("the SDK load", DeviceUtils::isInitialized);
        return controller;
    }

    /** Logs in as a new guest through the agreement popup; returns the game's login result. */
    public static JSONObject guestLogin(Activity game) throws Exception {
        SDKManager.Login();
        openPopup(game, 0);
        click("Agree");
        return loginResult();
    }

    /** The popup controller of the host, which its planes report to. */
    static PopupController popupOf(WebBrowsingActivity host) throws Exception {
        Field field = WebBrowsingActivity.class.getDeclaredField("mPopup");
        field.setAccessible(true);
        return (PopupController) field.get(host);
    }

    /** Opens the popup host the SDK started from the game and returns it. */
    static WebBrowsingActivity openPopup(Activity from, int dialogId) {
        Intent[] found = new Intent[1];
        Boot.waitFor("a popup", () -> {
            // Started intents are consumed in order, and ones for other activities are dropped.
            // The loop stops at the first popup host, so later intents stay queued.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null
                        && WebBrowsingActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        Intent next = found[0];
        assertEquals(dialogId, next.getIntExtra("dialog_id", -1));
        // Robolectric records the start but creates nothing, so the host is built and set up here
        // from the same intent.
        return Robolectric.buildActivity(WebBrowsingActivity.class, next).setup().get();
    }

    /** Whether the activity has started a popup host since the last look. */
    static boolean startedPopup(Activity from) {
        boolean popup = false;
        // Drains every started intent, so a second call sees only starts made after the first.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            popup |= next.getComponent() != null && WebBrowsingActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return popup;
    }

    /** Clicks the view showing the text in the latest shown dialog. */
    static void click(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        View view = null;
        // Dialogs are searched newest first and dismissed ones are skipped, so the view comes from
        // the topmost showing dialog.
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = find(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        assertNotNull("no \"" + text + "\" in a dialog", view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order. The first TextView whose text has exactly
        // these characters wins, and a Button matches too since it is a TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the game's login callback and returns its result. */
    static JSONObject loginResult() throws Exception {
        // The wait ends as soon as any login callback is recorded. If an earlier one is still
        // present, this returns the latest one at once, so callers expecting a newer login wait
        // for it themselves first.
        Boot.waitFor("the login callback", () -> Boot.lastScript("window.AndroidSDK.LoginCallback(") != null);
        String script = Boot.lastScript("window.AndroidSDK.LoginCallback(");
        // The argument is a quoted string literal holding the JSON. Cutting the prefix and the
        // closing parenthesis leaves the literal, the tokener undoes its quoting and escapes, and
        // the resulting text is parsed as the object.
        String quoted = script.substring("window.AndroidSDK.LoginCallback(".length(), script.length() - 1);
        return new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
    }

    static List<String> scripts() {
        return ConchJNI.scripts;
    }
}
