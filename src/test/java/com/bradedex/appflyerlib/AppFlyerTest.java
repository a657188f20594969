/*
 * Starts GameActivity under Robolectric and reads the events list on the AppsFlyerLib singleton to
 * check what reaches tracking. Three routes are covered: the open and install events on start, a
 * script report passed through SDKManager.Report, and account and billing broadcasts sent to the
 * application. Each check polls with Boot.waitFor until the named event appears.
 */
package com.bradedex.appflyerlib;

import static game.Boot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import game.Boot;
import game.GameActivity;
import game.SDKManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppsFlyer events as the running game produces them: started through JKSdk from GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppFlyerTest {

    private final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

    @Before
    public void setUp() {
        Boot.server();
        // The list is cleared before the activity is built, so events left by an earlier test's
        // start cannot satisfy the waits below.
        appsFlyer.events.clear();
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor("af_install", () -> event("af_install") != null);
    }

    /**
     * Scans the list in order and returns the first event with this name, or null; later events
     * with the same name are never returned.
     */
    private AppsFlyerLib.Event event(String name) {
        for (AppsFlyerLib.Event event : appsFlyer.events) {
            if (event.name.equals(name)) {
                return event;
            }
        }
        return null;
    }

    private AppsFlyerLib.Event waitForEvent(String name) {
        waitFor(name, () -> event(name) != null);
        return event(name);
    }

    @Test
    public void startTracksOpenAndInstallAndTheScriptsReports() {
        assertNotNull(event("af_app_opened"));
        // The install event is recorded with no values map at all, not an empty one.
        assertNull(event("af_install").values);

        // Traced: event_id 105 becomes the event named "105", and the customizeEvent fields become
        // its values with their JSON types kept, so level stays the integer 3.
        SDKManager.Report("{\"event_id\":105,\"customizeEvent\":{\"level\":3,\"stage\":\"boss\"}}");
        Map<String, Object> values = waitForEvent("105").values;
        assertEquals(3, values.get("level"));
        assertEquals("boss", values.get("stage"));
    }

    @Test
    public void broadcastsFromAccountAndBillingBecomeEvents() {
        Context app = RuntimeEnvironment.getApplication();
        // As TrackSDK.postBroadcast sends OAuthManager's register.
        Bundle args = new Bundle();
        args.putString("login_type", "bradedex");
        app.sendBroadcast(new Intent().setAction("com.bradedex.action.register").putExtras(args));
        assertEquals("bradedex", waitForEvent("af_complete_registration").values.get("af_registration_method"));

        // As GooglePurchaseManager.onPayFail sends it.
        Bundle fail = new Bundle();
        fail.putString("content_id", "gem_pack_1");
        fail.putInt("content_num", 1);
        fail.putString("currency", "USD");
        fail.putInt("currency_amount", 499);
        app.sendBroadcast(new Intent().setAction("com.bradedex.action.purchasefail").putExtras(fail));
        Map<String, Object> values = waitForEvent("af_purchase_canceled").values;
        // The integer currency_amount 499 arrives as the Double 4.99, one hundredth of it.
        assertEquals(4.99, (Double) values.get("af_revenue"), 1e-9);
        assertEquals("USD", values.get("af_currency"));
        assertEquals(1, values.get("af_quantity"));
        assertEquals("gem_pack_1", values.get("af_content_id"));
    }
}
