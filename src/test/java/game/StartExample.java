/*
 * Launches GameActivity against the local server and plays the game script's side of the bridge in
 * the order a game uses it. The sequence runs through init, clipboard, entry, agreement-popup
 * login, a report event, ads, real-name verification, pay and the float ball, printing each step.
 * Each step blocks in Boot.waitFor on a script the game receives, a screen starting or a log line.
 * SDK work reaches the test only through the main looper and the local server. The helpers
 * started, views and clickIn find started screens and views by class or exact text. State builds
 * up from step to step, so the order matters.
 */
package game;

import static game.Boot.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradedex.track.JKSdk;
import com.braletor.engine_common.SdkImpl.AdImpl;
import com.braletor.lib_billing.R;
import com.evlato.sdk.ui.activity.WebBrowsingActivity;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ixtenix.talkingfriends.bradedex.LimitDialog;
import com.ixtenix.talkingfriends.bradedex.real.RealNameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import localserver.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: launches the game activity against the local server and plays the game script's
 * part, in the order a game calls the bridge. Each call the game gets back is printed as [game].
 * Run it with README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // The server must be up before the activity is built, since the activity reads its address
        // at start.
        System.out.println("[host] local server at " + Boot.server());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("[screen] splash showing: " + JSBridge.mSplashDialog.isShowing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor("the engine view", () -> content.getChildCount() > 0);
        System.out.println("[screen] engine view: " + content.getChildAt(0).getClass().getSimpleName());

        SDKManager.Init("{}");
        System.out.println("[script] presetUrl() = " + JSBridge.presetUrl());
        SDKManager.SetClipboardData("invite-code-42");
        // Waits for any clipboard answer, whatever value it carries.
        waitFor("the clipboard answer", () -> Boot.lastScript("SDKManager.SetClipboardData") != null);
        JSBridge.setEntryGame();
        JSBridge.hideSplash();
        System.out.println("[screen] splash showing: " + JSBridge.mSplashDialog.isShowing());

        // Login: the account SDK opens its agreement popup; agreeing logs in as a guest.
        SDKManager.Login();
        // The one-slot array lets the lambda keep the intent. Every check pops one started
        // activity, so screens other than WebBrowsingActivity are consumed and dropped.
        Intent[] popup = new Intent[1];
        waitFor("the agreement popup", () -> (popup[0] = shadowOf(activity)
                .getNextStartedActivity()) != null && popup[0].getComponent() != null
                && popup[0].getComponent().getClassName().endsWith("WebBrowsingActivity"));
        // Building the screen from the popup's own intent passes its extras; its agreement shows
        // as the latest dialog.
        Robolectric.buildActivity(WebBrowsingActivity.class, popup[0]).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> agree = new ArrayList<>();
        dialog.findViewsWithText(agree, "Agree", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings without regard to case, so only views whose text is
        // exactly "Agree" are kept.
        agree.removeIf(view -> !"Agree".contentEquals(((TextView) view).getText()));
        System.out.println("[screen] " + popup[0].getComponent().getShortClassName() + " dialog_id="
                + popup[0].getIntExtra("dialog_id", -1) + " (agreement), button: " + ((TextView) agree.get(0)).getText());
        agree.get(0).performClick();
        waitFor("the login callback", () -> Boot.lastScript("window.AndroidSDK.LoginCallback(") != null);
        String login = Boot.lastScript("window.AndroidSDK.LoginCallback(");
        // The callback JSON is escaped inside the script, so the pattern matches access_token,
        // backslash-quote, colon, backslash-quote and captures up to the next backslash. For
        // example, access_token\":\"abc\" yields abc. With no match the whole script is returned.
        String token = login.replaceAll(".*access_token\\\\\":\\\\\"([^\\\\]*)\\\\\".*", "$1");
        System.out.println("[host] access_token " + token + " issued by the local server, live: "
                + AccountRoutes.isLive(token));
        // Sent without waiting; nothing later depends on its answer.
        SDKManager.Report("{\"event_id\":105,\"customizeEvent\":{\"level\":3}}");

        // Ads: the config, a banner at the bottom, a rewarded video and an interstitial.
        SDKManager.InitAd();
        // Moves the main looper's clock 100 ms ahead so tasks the ad init posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("the ad config", () -> Boot.lastScript("window.JKAndroidAd.adConfigSuccess(") != null);
        AdImpl.getInstance().fetchBannerAd("banner_home");
        waitFor("the banner", () -> Boot.lastScript("window.JKAndroidAd.adLoadSuccess('banner')") != null);
        SDKManager.showBannerAd("banner_home");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner's container is the decor child whose first child is the banner layout. Its
        // gravity is checked for bottom-centre, and the cast assumes the decor lays out with
        // FrameLayout params.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof IronSourceBannerLayout) {
                boolean bottom = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity
                        == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                System.out.println("[screen] banner shown: " + child.isShown() + ", at the bottom centre: " + bottom);
            }
        }
        // The placement is registered with its unit id before it is fetched and shown.
        JSBridge.setRewardAd("reward_level", "is-1001-1-reward_level");
        AdImpl.getInstance().fetchRewardAd("reward_level", "is-1001-1-reward_level");
        AdImpl.getInstance().showRewardAd("reward_level");
        waitFor("the rewarded video", () -> Boot.lastScript("window.JKAndroidAd.adClosed({\"adType\":\"reward\"") != null);
        AdImpl.getInstance().fetchInterAd("inter_pass");
        waitFor("the interstitial", () -> Boot.lastScript("window.JKAndroidAd.adLoadSuccess('interstitial')") != null);
        AdImpl.getInstance().showInterAd("inter_pass");
        waitFor("the interstitial", () -> Boot.lastScript("window.JKAndroidAd.adClosed({\"adType\":\"interstitial\"") != null);

        // Real-name verification: the verification server does not know the player yet, so the
        // SDK opens the real-name screen, where a wrong check digit is refused and an adult's ID
        // number passes; the game's query then reads "verified".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // started pulls the real-name screen's intent from those the game activity started, and
        // building from it passes its extras.
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class, started(activity, RealNameActivity.class)).setup().get();
        System.out.println("[screen] " + realName.getClass().getSimpleName());
        View form = realName.findViewById(android.R.id.content);
        // Inputs come in tree order: the first takes the name, the second the ID number.
        List<EditText> inputs = views(form, EditText.class, new ArrayList<>());
        inputs.get(0).setText("张三");
        inputs.get(1).setText("110101199003071234");
        clickIn(form, "提交");
        // The progress bar going away marks the check's answer; any red text then is the refusal
        // message.
        waitFor("the ID check", () -> realName.progressBar.getVisibility() != View.VISIBLE);
        for (TextView text : views(form, TextView.class, new ArrayList<>())) {
            if (text.getCurrentTextColor() == Color.RED) {
                System.out.println("[screen] real-name message: " + text.getText());
            }
        }
        // Differs from the first number only in its last digit.
        inputs.get(1).setText("110101199003071233");
        clickIn(form, "提交");
        // The screen finishing shows the number was accepted.
        waitFor("the verification", realName::isFinishing);
        // The cast takes the latest dialog to be the LimitDialog the accepted check opens.
        LimitDialog limitDialog = (LimitDialog) ShadowDialog.getLatestDialog();
        System.out.println("[screen] real-name screen closed; dialog: " + limitDialog.messageView.getText());
        clickIn(limitDialog.getWindow().getDecorView(), "进入游戏");
        String[] info = new String[1];
        // The request goes out before the listener is set; the wait relies on the answer arriving
        // later through the looper.
        JKSdk.getVerificationInfo();
        JKSdk.setVerificationInfoListener(params -> info[0] = params);
        waitFor("the verification info", () -> info[0] != null);
        System.out.println("[game] verification info: " + info[0]);

        // Pay: Play services are on the device and the player picks Google Pay; the store's answer
        // is left at its default, so the purchase ends unpaid and the game is told of the failure.
        android.content.pm.PackageInfo playServices = new PackageInfo();
        // A bare PackageInfo with matching package names is enough for the package manager to
        // report Play services as installed.
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // Pay is sent only after the LogUtils log shows the pay-mode config has loaded.
        waitFor("the pay modes", () -> ShadowLog.getLogsForTag("LogUtils").stream()
                .anyMatch(log -> log.msg.contains("pay mode config: ")));
        SDKManager.Pay("{\"orderInfo\":{\"iap_id\":1001,\"cp_order_id\":\"cp-77\",\"goods_name\":\"Gem pack\",\"amount\":499},"
                + "\"roleInfo\":{\"role_name\":\"Mao\",\"role_create_time\":1700000000,\"server_id\":3,\"vip_level\":1,"
                + "\"role_level\":12,\"role_id\":\"r-9\"},\"extParams\":{}}");
        ViewGroup[] modes = new ViewGroup[1];
        // The chooser is added through the window manager rather than as a dialog, so every view
        // the shadow window manager holds is searched for the billing layout id.
        waitFor("the pay chooser", () -> ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(activity.getWindowManager())).getViews().stream()
                .anyMatch(window -> (modes[0] = window.findViewById(R.id.billing_google_linearlayout_pay)) != null));
        System.out.println("[screen] pay chooser with " + modes[0].getChildCount() + " pay mode(s)");
        // Its first child is the first pay mode offered.
        modes[0].getChildAt(0).performClick();
        waitFor("the pay callback", () -> Boot.lastScript("window.SDKManager.PayCallback(") != null);

        // Float ball: shown after login; its user-center button opens the user center (dialog 1).
        View ball = activity.getWindow().getDecorView().findViewWithTag("evlato_float_ball");
        System.out.println("[screen] float ball shown: " + (ball != null && ball.isShown()));
        // The ball's child with id 1 is the user-center button.
        ball.findViewById(1).performClick();
        Intent center = started(activity, WebBrowsingActivity.class);
        Robolectric.buildActivity(WebBrowsingActivity.class, center).setup();
        ArrayList<View> rows = new ArrayList<>();
        // Rows are matched on the substring "Sign in with".
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, "Sign in with", View.FIND_VIEWS_WITH_TEXT);
        System.out.print("[screen] " + center.getComponent().getShortClassName() + " dialog_id="
                + center.getIntExtra("dialog_id", -1) + " (user center), rows:");
        rows.forEach(row -> System.out.print(" \"" + ((TextView) row).getText() + "\""));
        System.out.println();
    }

    /** Waits until the activity starts the screen, and returns its intent. */
    private static Intent started(Activity from, Class<?> screen) {
        // Each check drains started intents until one matches the screen's class; non-matching
        // intents are discarded, so later calls cannot find them.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first, parent before children, and the root itself counts; found is filled and
     * returned so calls can nest.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Clicks the first shown TextView, buttons included, whose text equals the given text exactly;
     * with none, the AssertionError names the text.
     */
    private static void clickIn(View root, String text) {
        for (TextView view : views(root, TextView.class, new ArrayList<>())) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
