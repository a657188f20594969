package game;

import static game.Boot.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braletor.engine_common.SdkImpl.AdImpl;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.time.Duration;
import java.util.ArrayList;

import localserver.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the game activity against the local server and plays the game script's
 * part, in the order a game calls the bridge. Each call the game gets back is printed as [game].
 * Run it with README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        System.out.println("[host] local server at " + Boot.server());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("[screen] splash showing: " + JSBridge.mSplashDialog.isShowing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the engine view", () -> content.getChildCount() > 0);
        System.out.println("[screen] engine view: " + content.getChildAt(0).getClass().getSimpleName());

        SDKManager.Init("{}");
        System.out.println("[script] presetUrl() = " + JSBridge.presetUrl());
        SDKManager.SetClipboardData("invite-code-42");
        waitFor("the clipboard answer", () -> Boot.lastScript("SDKManager.SetClipboardData") != null);
        JSBridge.setEntryGame();
        JSBridge.hideSplash();
        System.out.println("[screen] splash showing: " + JSBridge.mSplashDialog.isShowing());

        // Login: the account SDK opens its agreement popup; agreeing logs in as a guest.
        SDKManager.Login();
        Intent[] popup = new Intent[1];
        waitFor("the agreement popup", () -> (popup[0] = shadowOf(activity)
                .getNextStartedActivity()) != null && popup[0].getComponent() != null
                && popup[0].getComponent().getClassName().endsWith("WebBrowsingActivity"));
        Robolectric.buildActivity(WebBrowsingActivity.class, popup[0]).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> agree = new ArrayList<>();
        dialog.findViewsWithText(agree, "Agree", View.FIND_VIEWS_WITH_TEXT);
        agree.removeIf(view -> !"Agree".contentEquals(((TextView) view).getText()));
        System.out.println("[screen] " + popup[0].getComponent().getShortClassName() + " dialog_id="
                + popup[0].getIntExtra("dialog_id", -1) + " (agreement), button: " + ((TextView) agree.get(0)).getText());
        agree.get(0).performClick();
        waitFor("the login callback", () -> Boot.lastScript("window.AndroidSDK.LoginCallback(") != null);
        String login = Boot.lastScript("window.AndroidSDK.LoginCallback(");
        String token = login.replaceAll(".*access_token\\\\\":\\\\\"([^\\\\]*)\\\\\".*", "$1");
        System.out.println("[host] access_token " + token + " issued by the local server, live: "
                + AccountRoutes.isLive(token));
        SDKManager.Report("{\"event_id\":105,\"customizeEvent\":{\"level\":3}}");

        // Ads: the config, a banner at the bottom, a rewarded video and an interstitial.
        SDKManager.InitAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("the ad config", () -> Boot.lastScript("window.JKAndroidAd.adConfigSuccess(") != null);
        AdImpl.getInstance().fetchBannerAd("banner_home");
        waitFor("the banner", () -> Boot.lastScript("window.JKAndroidAd.adLoadSuccess('banner')") != null);
        SDKManager.showBannerAd("banner_home");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof IronSourceBannerLayout) {
                boolean bottom = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity
                        == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                System.out.println("[screen] banner shown: " + child.isShown() + ", at the bottom centre: " + bottom);
            }
        }
        JSBridge.setRewardAd("reward_level", "is-1001-1-reward_level");
        AdImpl.getInstance().fetchRewardAd("reward_level", "is-1001-1-reward_level");
        AdImpl.getInstance().showRewardAd("reward_level");
        waitFor("the rewarded video", () -> Boot.lastScript("window.JKAndroidAd.adClosed({\"adType\":\"reward\"") != null);
        AdImpl.getInstance().fetchInterAd("inter_pass");
        waitFor("the interstitial", () -> Boot.lastScript("window.JKAndroidAd.adLoadSuccess('interstitial')") != null);
        AdImpl.getInstance().showInterAd("inter_pass");
        waitFor("the interstitial", () -> Boot.lastScript("window.JKAndroidAd.adClosed({\"adType\":\"interstitial\"") != null);

        // Pay: Play services are on the device, the player picks Google Pay and pays (the store's
        // answer is set here); the purchase is consumed after 3 s, verified, and queried 1.5 s later.
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new android.content.pm.ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        waitFor("the pay modes", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("LogUtils").stream()
                .anyMatch(log -> log.msg.contains("pay mode config: ")));
        com.android.billingclient.api.BillingClient.setNextAnswer(com.android.billingclient.api.Purchase.PurchaseState.PURCHASED);
        SDKManager.Pay("{\"orderInfo\":{\"iap_id\":1001,\"cp_order_id\":\"cp-77\",\"goods_name\":\"Gem pack\",\"amount\":499},"
                + "\"roleInfo\":{\"role_name\":\"Mao\",\"role_create_time\":1700000000,\"server_id\":3,\"vip_level\":1,"
                + "\"role_level\":12,\"role_id\":\"r-9\"},\"extParams\":{}}");
        ViewGroup[] modes = new ViewGroup[1];
        waitFor("the pay chooser", () -> ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(activity.getWindowManager())).getViews().stream()
                .anyMatch(window -> (modes[0] = window.findViewById(com.braletor.lib_billing.R.id.billing_google_linearlayout_pay)) != null));
        System.out.println("[screen] pay chooser with " + modes[0].getChildCount() + " pay mode(s)");
        modes[0].getChildAt(0).performClick();
        waitFor("the store purchase", () -> !com.fennotec.sdk.googlepay.GooglePayUtil.billingClient
                .queryPurchases("inapp").getPurchasesList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor("the receipt verified", () -> !com.evlato.sdk.utils.SpHelper.getString(activity, "purchase_archive")
                .contains("inappPurchaseData"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("the pay callback", () -> Boot.lastScript("window.SDKManager.PayCallback(") != null);
    }
}
