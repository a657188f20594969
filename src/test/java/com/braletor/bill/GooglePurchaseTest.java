/*
 * Robolectric tests that follow a purchase from a script pay call to the PayCallback script the
 * game receives. setUp starts from a first-run account state with verification switched off, a
 * reset billing client, only one pay mode configured and a Play services package installed. start
 * then launches the game, logs in as a guest and waits until the pay mode config is logged.
 * Helpers find the chooser overlay among the window manager's views, list the purchases the
 * billing client still owns and move the main looper's clock, because the purchase path runs on
 * delays.
 */
package com.braletor.bill;

import static game.Boot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.braletor.lib_billing.R;
import com.evlato.sdk.AccountBoot;
import com.evlato.sdk.utils.SpHelper;
import com.fennotec.sdk.googlepay.GooglePayUtil;

import game.Boot;
import game.GameActivity;
import game.SDKManager;
import layaair.game.browser.ConchJNI;
import localserver.PayRoutes;
import localserver.VerifyRoutes;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Purchases as the game makes them: SDKManager.Pay from the script, the pay-mode chooser, the order
 * server and the Play Billing stand-in, and the PayCallback the script gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    /**
     * Set by start, and again in the leftover-purchase test after the new process; overlay() and
     * the started-activity lookup both read it.
     */
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        AccountBoot.firstStart();
        // The guest is not verified; real-name checks are off on this app's verification server.
        VerifyRoutes.clear();
        VerifyRoutes.setSwitches(false, false, false, 60);
        // Billing answers queued by one test must not carry over into the next.
        BillingClient.reset();
        // Only Google Pay is offered unless a test turns the second mode on before start.
        PayRoutes.offerMyCard(false);
        // Registers a package under the Play services name so the package manager reports it as
        // installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Starts the game, logs in as a guest and waits for the pay modes. */
    private void start() throws Exception {
        game = AccountBoot.launch();
        AccountBoot.guestLogin(game);
        // The wait ends once LogUtils has logged a line containing the pay mode config.
        waitFor("the pay modes", () -> !ShadowLog.getLogsForTag("LogUtils").stream()
                .filter(log -> log.msg.contains("pay mode config: ")).findAny().isEmpty());
    }

    /** The chooser overlay the activity shows, or null. */
    private View overlay() {
        // The chooser is added to the window manager as its own view, so it is found among the
        // shadow's views by either of two buttons that can be on it.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (window.findViewById(R.id.billing_google_btn_close) != null
                    || window.findViewById(R.id.billing_google_btn_mycard_continue) != null) {
                return window;
            }
        }
        return null;
    }

    /** The pay modes the chooser offers. */
    private ViewGroup chooser() {
        waitFor("the chooser", () -> overlay() != null);
        // One child per offered pay mode; the tests click them by index.
        return overlay().findViewById(R.id.billing_google_linearlayout_pay);
    }

    private static String payCallback() {
        waitFor("the pay callback", () -> Boot.lastScript("window.SDKManager.PayCallback(") != null);
        return Boot.lastScript("window.SDKManager.PayCallback(");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Purchase> owned() {
        // A purchase stays in this list until it is consumed, so an empty list means consumed or
        // never bought.
        return GooglePayUtil.billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /** Follows a paid purchase from the store to the game: consumed, verified, then queried. */
    private static String settle() {
        // Moves the main looper 3 s ahead so the delayed steps after the store's answer can run.
        idleFor(3000);
        Application app = RuntimeEnvironment.getApplication();
        // The receipt counts as verified once the saved purchase_archive no longer contains
        // inappPurchaseData.
        waitFor("the receipt verified", () -> !SpHelper.getString(app, "purchase_archive").contains("inappPurchaseData"));
        // A further 1.5 s lets the query step run before the callback is read.
        idleFor(1500);
        return payCallback();
    }

    @Test
    public void paidPurchaseReachesTheGameAndIsConsumed() throws Exception {
        start();
        BillingClient.setNextAnswer(Purchase.PurchaseState.PURCHASED);
        // Pays for product 1001 at 499 through the same path as the script's SDKManager.Pay.
        Boot.pay(1001, 499);
        ViewGroup modes = chooser();
        // With the second mode off, exactly one mode is listed.
        assertEquals("Google Pay only", 1, modes.getChildCount());
        modes.getChildAt(0).performClick();
        waitFor("the purchase", () -> !owned().isEmpty());
        // The chooser must close once the purchase has started.
        assertNull("the chooser is gone", overlay());

        String callback = settle();
        // Code 0 marks success; the order sits inside the call as an escaped JSON string, which is
        // why pid is matched with escaped quotes.
        assertTrue(callback, callback.startsWith("window.SDKManager.PayCallback(0, "));
        assertTrue(callback, callback.contains("\\\"pid\\\":\\\"1001\\\""));
        assertTrue("consumed", owned().isEmpty());
    }

    @Test
    public void failuresReachTheGameAsFailures() throws Exception {
        start();
        // The player cancels Google's sheet: the stand-in's default answer.
        Boot.pay(1001, 499);
        chooser().getChildAt(0).performClick();
        String callback = payCallback();
        // -1 marks failure, and the message carries the store's User canceled text.
        assertTrue(callback, callback.startsWith("window.SDKManager.PayCallback(-1, "));
        assertTrue(callback, callback.contains("User canceled"));
        Intent report = null;
        // The loop keeps the last purchasefail broadcast if more than one was sent.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.bradedex.action.purchasefail".equals(intent.getAction())) {
                report = intent;
            }
        }
        assertNotNull("purchasefail broadcast", report);
        assertEquals("1001", report.getStringExtra("content_id"));
        assertEquals(1, report.getIntExtra("content_num", 0));
        // The broadcast repeats the pay call's values: product 1001, quantity 1, amount 499
        // unchanged, and CNY as the currency.
        assertEquals("CNY", report.getStringExtra("currency"));
        assertEquals(499, report.getIntExtra("currency_amount", 0));

        // An item the store does not sell.
        ConchJNI.scripts.clear();
        BillingClient.setNextAnswer(Purchase.PurchaseState.PURCHASED);
        // Even with PURCHASED queued, the unknown product ends in failure and nothing is left
        // owned.
        Boot.pay(4242, 499);
        chooser().getChildAt(0).performClick();
        callback = payCallback();
        assertTrue(callback, callback.startsWith("window.SDKManager.PayCallback(-1, "));
        assertTrue(callback, callback.contains("product does not exist"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void chooserOffersMyCardWhenConfiguredAndClosingCancels() throws Exception {
        PayRoutes.offerMyCard(true);
        start();
        Boot.pay(1001, 499);
        ViewGroup modes = chooser();
        // Two modes now, and the second one sits at index 1.
        assertEquals(2, modes.getChildCount());
        modes.getChildAt(1).performClick();
        View root = overlay();
        // The second mode's page shows the item, the price and a conversion tip, and each text is
        // compared exactly.
        assertEquals("Item: Gem pack", ((TextView) root.findViewById(R.id.billing_google_txt_product)).getText().toString());
        assertEquals("Price: NT$160", ((TextView) root.findViewById(R.id.billing_google_txt_price)).getText().toString());
        assertEquals("MyCard charges NT$160. NT$160 is about HK$38.92 or US$4.99.",
                ((TextView) root.findViewById(R.id.billing_google_txt_tip)).getText().toString());
        // Back returns to the mode list, and its close button then cancels the whole pay.
        root.findViewById(R.id.billing_google_btn_back).performClick();
        root.findViewById(R.id.billing_google_btn_close).performClick();
        String callback = payCallback();
        assertTrue(callback, callback.startsWith("window.SDKManager.PayCallback(-1, "));
        // Closing reports failure -1 with message cancel and removes the overlay.
        assertTrue(callback, callback.contains("\\\"message\\\":\\\"cancel\\\""));
        assertNull(overlay());

        // MyCard sends the player to its page for the order.
        Boot.pay(1001, 499);
        chooser().getChildAt(1).performClick();
        overlay().findViewById(R.id.billing_google_btn_mycard_continue).performClick();
        Intent[] page = new Intent[1];
        // getNextStartedActivity removes each started intent as it returns it, so the wait skips
        // intents until one with ACTION_VIEW appears.
        waitFor("the MyCard page", () -> (page[0] = shadowOf(game).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(page[0].getAction()));
        // The page address is followed by an AuthCode parameter taken from the order.
        assertTrue(page[0].getDataString(), page[0].getDataString().startsWith("https://mycard.example/MyCardPay/?AuthCode="));
        assertNull("the chooser is gone", overlay());
    }

    @Test
    public void leftoverPurchaseIsConsumedAndVerifiedAfterLogin() throws Exception {
        start();
        // Paid at a shop later: the store answers pending, and the game hears nothing yet.
        BillingClient.setNextAnswer(Purchase.PurchaseState.PENDING);
        Boot.pay(1002, 999);
        chooser().getChildAt(0).performClick();
        waitFor("the pending purchase", () -> !owned().isEmpty());
        // Five seconds on the main looper pass without any PayCallback, so a pending purchase
        // stays silent.
        idleFor(5000);
        assertNull(Boot.lastScript("window.SDKManager.PayCallback("));
        // The store marks the purchase paid before the game restarts, so only the restart can pick
        // it up.
        BillingClient.completePendingPurchases();

        // A new process and launch act as the player reopening the game; the owned purchase is
        // found again after login.
        AccountBoot.newProcess();
        game = AccountBoot.launch();
        SDKManager.Login();
        waitFor("the login", () -> Boot.lastScript("window.AndroidSDK.LoginCallback(") != null);
        // Gives the purchase check after login 2 s before settle follows it through.
        idleFor(2000);
        String callback = settle();
        assertTrue(callback, callback.startsWith("window.SDKManager.PayCallback(0, "));
        assertTrue(callback, callback.contains("\\\"pid\\\":\\\"1002\\\""));
        assertTrue("consumed", owned().isEmpty());
    }
}
