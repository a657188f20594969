/*
 * Robolectric tests that start GameActivity against the local server, run SDKManager.InitAd and
 * follow the scripts the ad code sends back through ConchJNI.scripts: the config result, the load,
 * show and close calls for reward, interstitial and banner ads, and the view a shown banner adds
 * to the window. Static adapter flags and the AdRoutes refusal count outlive a single activity, so
 * setUp resets them. startWithAds is the shared start, and most checks wait for an exact script
 * string, so a change to any script's format must be made in these strings too.
 */
package com.braletor.ads;

import static game.Boot.lastScript;
import static game.Boot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braletor.ads.adapter.BannerAdapter;
import com.braletor.ads.adapter.InterAdapter;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.ads.network.HttpHandler;
import com.braletor.ads.splash.SplashCommon;
import com.braletor.engine_common.SdkImpl.AdImpl;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import game.Boot;
import game.GameActivity;
import game.JSBridge;
import game.SDKManager;
import layaair.game.browser.ConchJNI;
import localserver.AdRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ads reach the game: SDKManager.InitAd and showBannerAd, and AdImpl's calls the script makes. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Opening part of the config success script; lastScript is handed this prefix to find the
     * latest such call.
     */
    private static final String CONFIG_SUCCESS = "window.JKAndroidAd.adConfigSuccess(";

    @Before
    public void setUp() throws Exception {
        Boot.server();
        // Scripts kept from an earlier test would satisfy the waits at once.
        ConchJNI.scripts.clear();
        // With 0 the ad switch request is answered normally; the retry test sets 1 so that the
        // first request fails.
        AdRoutes.refuseAdSwitch(0);
        // One banner and one interstitial per process: a fresh start for each test.
        setStatic(BannerAdapter.class, "isShowBanner", false);
        setStatic(InterAdapter.class, "isFetch", false);
    }

    /**
     * Writes a private static field through reflection and returns the value it held before.
     */
    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Starts the game and does the script's SDKManager.InitAd, up to the ad config. */
    private static ActivityController<GameActivity> startWithAds() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        SDKManager.InitAd();
        // The game sets its ad listener 100 ms after initAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Time on the main looper moves only when the test idles it, so the 100 ms step above has
        // to run before this wait starts.
        waitFor("the ad config", () -> lastScript(CONFIG_SUCCESS) != null);
        return controller;
    }

    private static void waitForScript(String script) {
        // The whole script must match exactly, whereas lastScript is given only the opening part.
        waitFor(script, () -> ConchJNI.scripts.contains(script));
    }

    /**
     * The banner's container is the decor child whose first child is an IronSourceBannerLayout;
     * null until a banner has been shown.
     */
    private static View bannerContainer(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0) instanceof IronSourceBannerLayout) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void initAdGivesTheGameTheMergedConfig() {
        startWithAds();
        String script = lastScript(CONFIG_SUCCESS);
        // Fields from both server answers end up in one success script, and no fail script is
        // sent.
        assertTrue(script, script.contains("\"server_id\":\"1\""));
        assertTrue(script, script.contains("is-1001-1-reward_level"));
        assertTrue(script, script.contains("\"priority_configs\":[{"));
        assertTrue(script, script.contains("\"interval_configs\":[{\"ad_position\":\"inter_pass\""));
        assertNull(lastScript("window.JKAndroidAd.adConfigFail("));
    }

    @Test
    public void failingAdSwitchGivesAdConfigFailAndTheGameRetries() {
        AdRoutes.refuseAdSwitch(1);
        startWithAds();
        String fail = lastScript("window.JKAndroidAd.adConfigFail(");
        assertEquals("window.JKAndroidAd.adConfigFail({\"code\":503,\"message\":\"ad service busy\"})", fail);
        // The fail script comes before the success script in the list, which shows the retry
        // happened after the refusal.
        assertTrue(ConchJNI.scripts.indexOf(fail) < ConchJNI.scripts.indexOf(lastScript(CONFIG_SUCCESS)));
    }

    @Test
    public void refusedSignatureLeavesTheConfigWithoutPriorities() throws Exception {
        // Reading one key first makes the config load before its static save map is reached
        // through reflection.
        TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_KEY);
        Field save = TrackSdkConfig.class.getDeclaredField("save");
        save.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, Object> config = (Map<Object, Object>) save.get(null);
        // A wrong app key makes the signature refused; finally puts the real key back, so later
        // tests start from the right config.
        Object key = config.put(TrackSdkConfig.APP_KEY, "not-the-app-key");
        try {
            startWithAds();
        } finally {
            config.put(TrackSdkConfig.APP_KEY, key);
        }
        String script = lastScript(CONFIG_SUCCESS);
        assertTrue(script, script.contains("is-1001-1-reward_level"));
        // With the signature refused, the position ids still come through but priority_configs is
        // dropped from the config.
        assertFalse(script, script.contains("priority_configs"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndCompletes() {
        startWithAds();
        // Registers the reward position with its ad id, as the script does before a fetch.
        JSBridge.setRewardAd("reward_level", "is-1001-1-reward_level");
        AdImpl.getInstance().fetchRewardAd("reward_level");
        waitForScript("window.JKAndroidAd.adLoadSuccess('reward')");
        AdImpl.getInstance().showRewardAd("reward_level");
        String closed = "window.JKAndroidAd.adClosed({\"adType\":\"reward\",\"isComplete\":true})";
        waitForScript(closed);
        int shown = ConchJNI.scripts.indexOf("window.JKAndroidAd.adShowSuccess({\"adType\":\"reward\",\"adViewConfig\":\"\"})");
        int complete = ConchJNI.scripts.indexOf("window.JKAndroidAd.adShowComplete('reward')");
        // Checks the order show, complete, close; 0 < shown also fails when the show script is
        // absent, since indexOf returns -1.
        assertTrue(ConchJNI.scripts.toString(), 0 < shown && shown < complete && complete < ConchJNI.scripts.indexOf(closed));
    }

    @Test
    public void interstitialLoadsThenShowsAndCloses() {
        startWithAds();
        AdImpl.getInstance().fetchInterAd("inter_pass");
        waitForScript("window.JKAndroidAd.adLoadSuccess('interstitial')");
        AdImpl.getInstance().showInterAd("inter_pass");
        // An interstitial closes with isComplete false, unlike the rewarded video.
        waitForScript("window.JKAndroidAd.adClosed({\"adType\":\"interstitial\",\"isComplete\":false})");
        assertTrue(ConchJNI.scripts.contains("window.JKAndroidAd.adShowSuccess({\"adType\":\"interstitial\",\"adViewConfig\":\"\"})"));
    }

    @Test
    public void fetchedBannerShowsAtTheBottomOfTheScreen() {
        GameActivity activity = startWithAds().get();
        AdImpl.getInstance().fetchBannerAd("banner_home");
        waitForScript("window.JKAndroidAd.adLoadSuccess('banner')");
        // A fetch alone adds nothing to the window; the container appears only when the banner is
        // shown.
        assertNull(bannerContainer(activity));
        SDKManager.showBannerAd("banner_home");
        View banner = bannerContainer(activity);
        assertTrue(banner.isShown());
        // With no position given, the banner is pinned bottom-centre.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void bannerShowsAtAPointGiven() {
        GameActivity activity = startWithAds().get();
        AdImpl.getInstance().fetchBannerAd("banner_home");
        waitForScript("window.JKAndroidAd.adLoadSuccess('banner')");
        // Traced: an x of -1 still gives CENTER_HORIZONTAL gravity, and the y of 300 becomes the
        // view's y.
        SDKManager.showBannerAd("banner_home", -1, 300);
        View banner = bannerContainer(activity);
        assertTrue(banner.isShown());
        assertEquals(Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(300f, banner.getY(), 0f);
    }

    @Test
    public void bannerShownBeforeItsFetchFails() {
        GameActivity activity = startWithAds().get();
        SDKManager.showBannerAd("banner_home");
        // A show before any fetch sends adShowFail to the script and adds no view.
        assertTrue(ConchJNI.scripts.contains("window.JKAndroidAd.adShowFail(\"banner not loaded\")"));
        assertNull(bannerContainer(activity));
    }

    @Test
    public void openingAdCoversThePositionsTheServerSwitchedOn() {
        startWithAds();
        assertTrue(AdImpl.getInstance().isOpeningAd("reward_level"));
        assertTrue(AdImpl.getInstance().isOpeningAd("banner_home"));
        assertTrue(AdImpl.getInstance().isOpeningAd("inter_pass"));
        // Splash positions have no map of their own.
        assertFalse(AdImpl.getInstance().isOpeningAd("splash_open"));
        // An unknown position simply gives false.
        assertFalse(AdImpl.getInstance().isOpeningAd("no_such_position"));
    }

    @Test
    public void afterRecycleANewStartFetchesAgainAndShowsItsBanner() {
        ActivityController<GameActivity> first = startWithAds();
        AdImpl.getInstance().fetchBannerAd("banner_home");
        waitForScript("window.JKAndroidAd.adLoadSuccess('banner')");
        SDKManager.showBannerAd("banner_home");
        // Destroying the activity recycles the ads, and the open positions are cleared with it.
        first.pause().stop().destroy();
        assertFalse(AdImpl.getInstance().isOpeningAd("reward_level"));
        // Cleared so the second start's scripts cannot be mistaken for the first start's.
        ConchJNI.scripts.clear();
        GameActivity activity = startWithAds().get();
        AdImpl.getInstance().fetchRewardAd("reward_level");
        waitForScript("window.JKAndroidAd.adLoadSuccess('reward')");
        AdImpl.getInstance().fetchBannerAd("banner_home");
        waitForScript("window.JKAndroidAd.adLoadSuccess('banner')");
        SDKManager.showBannerAd("banner_home");
        // A banner shown before the recycle does not stop a new one from showing after it.
        assertTrue(bannerContainer(activity).isShown());
    }

    @Test
    public void legacyStartRecyclesAndThenHasNoOpenPositions() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Calls initAd with the activity directly, not through SDKManager.InitAd; recycle must
        // clear the positions all the same.
        AdImpl.getInstance().initAd(activity);
        AdImpl.getInstance().recycle();
        assertFalse(AdImpl.getInstance().isOpeningAd("reward_level"));
    }

    @Test
    public void configChainAsksForTheConfigByGetAndAnswersWithoutPriorityData() throws Exception {
        // A backend that answers every request with success and no data.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 makes the system choose a free loopback port, and the chosen one is read back for
        // sdk.server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{\"code\":0,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // sdk.server points the SDK at this server; Boot.server() in finally restores the local
        // server for later tests.
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        String[] config = new String[1];
        TrackSdkConfig.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            // Traced: the arguments 1001 and 1 become the last two path segments, giving GET
            // /v2/commonServer/getAdConfig/1001/1.
            HttpHandler.getInstance(RuntimeEnvironment.getApplication()).obtainAdId("1", 1001, 1, new AdConfigLoadListener() {
                @Override
                public void onSuccess(String s) {
                    config[0] = s;
                }

                @Override
                public void onFail(String s) {
                    config[0] = "fail " + s;
                }
            });
            // The anonymous listener writes into the one-slot array, and the test polls that slot
            // for either answer.
            waitFor("the ad config", () -> config[0] != null);
        } finally {
            server.stop(0);
            Boot.server();
        }
        // Apart from surrounding whitespace, which trim removes, the body reaches onSuccess just
        // as the server sent it.
        assertEquals("{\"code\":0,\"message\":\"success\"}", config[0].trim());
        assertTrue(requests.toString(), requests.contains("GET /v2/commonServer/getAdConfig/1001/1"));
    }

    @Test
    public void splashAsksForItsPermissionsBeforeTheFetch() {
        SplashCommon splash = Robolectric.buildActivity(SplashCommon.class).setup().get();
        // The splash activity requests its permissions with request code 100 as soon as it is set
        // up, and READ_PHONE_STATE is among them.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }
}
