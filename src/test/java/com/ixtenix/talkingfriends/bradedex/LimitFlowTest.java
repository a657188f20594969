/*
 * Runs the limit module end to end. A plain Activity, or the game's GameActivity, goes through
 * JKSdk.init and onCreate. Logins and pay results are posted straight onto TrackSDK's main
 * handler, and the local VerifyRoutes server answers verification, play-time and pay-record
 * requests. setUp clears the module's static state and sets the default zone to Asia/Shanghai,
 * which tearDown restores. Tests read what the player sees from the shown LimitDialog, the
 * real-name form and the scripts sent to the game, using verifiedOnServer, idNumber and login to
 * set up a player of a given age.
 */
package com.ixtenix.talkingfriends.bradedex;

import static game.Boot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradedex.track.JKSdk;
import com.evlato.sdk.TrackSDK;
import com.ixtenix.talkingfriends.bradedex.real.RealNameActivity;
import com.quanorix.Initialization;
import com.quanorix.listener.IdCardVerificationResultListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import game.Boot;
import game.GameActivity;
import layaair.game.browser.ConchJNI;
import localserver.VerifyRoutes;

/**
 * The limit module as the game drives it through JKSdk, against the local verification server.
 * The play-time tests set the server's clock to Beijing times (Saturday 2026-03-07, Wednesday
 * 2026-03-04); the recharge tests keep it on the device's clock, which the 30-day window uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitFlowTest {
    /**
     * These are server clock values in epoch seconds. SATURDAY_2050 is 1200 seconds, twenty
     * minutes, after SATURDAY_2030.
     */
    private static final long SATURDAY_2030 = 1772886600L;
    private static final long SATURDAY_2050 = 1772887800L;
    private static final long WEDNESDAY_1500 = 1772607600L;
    /**
     * The app id under which play time and pay records are kept on the local server.
     */
    private static final String APP_ID = "1001";

    private Activity activity;
    private TimeZone zone;
    /**
     * Every JSON string the limit-money listener reports, in arrival order.
     */
    private final List<String> limitMoney = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Boot.server();
        VerifyRoutes.clear();
        // The zone is saved so tearDown can restore the JVM default; idNumber and the stored-minor
        // test also compute dates in Asia/Shanghai.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Clearing the static instance field keeps the previous test's LimitUtils object from
        // being reached through getInstance.
        Field instance = LimitUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigManager.configMap = null;
        VerifyLimitHelper.moneyFromAppStart = 0;
        VerifyLimitHelper.enabled = false;
        ChargeTaskHelper.chargeRecords.clear();
        LimitDialog.title = "";
        JKSdk.setLoaderListener(null);
        JKSdk.setVerificationInfoListener(null);
        // A plain Activity is enough for JKSdk.onCreate; tests that check the game's scripts build
        // GameActivity themselves.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JKSdk.init();
        JKSdk.onCreate(activity, null);
        // Registered last, on the LimitUtils object the tests query.
        LimitUtils.getInstance().setLimitMoneyListener((code, json) -> limitMoney.add(json));
    }

    @After
    public void tearDown() {
        // Stops this test's heartbeat timer from counting for the next test's player.
        LimitUtils.getInstance().onLogout();
        // Clearing the open id keeps the id set by verifiedOnServer from reaching the next test.
        Initialization.setOpenId(null);
        TimeZone.setDefault(zone);
    }

    /** A guest's login through JKSdk, then waits for the status to be parsed. */
    private void login(String userId) throws Exception {
        // A one-element array, so the lambda can flip it.
        boolean[] loaded = new boolean[1];
        // The listener is set before the login message is posted, so the status callback cannot be
        // missed.
        LimitUtils.getInstance().setLoaderListener((verificationOpen, verified) -> loaded[0] = true);
        // An empty open id makes this a guest login; the player is told apart by userId.
        accountLogin("", userId);
        waitFor("the verification status", () -> loaded[0]);
    }

    /** The player verifies with the ID number on the server before this session. */
    private static void verifiedOnServer(String openId, String idNumber) {
        String[] result = new String[1];
        Initialization.setOpenId(openId);
        Initialization.idCardVerification("张三", idNumber, new IdCardVerificationResultListener() {
            @Override
            public void onSuccess(String json) {
                result[0] = json;
            }

            @Override
            public void onFail(String errorInfo, int code) {
                // A failure is stored with its code, so the assertion message shows the code.
                result[0] = "fail " + code;
            }
        });
        waitFor("the ID card check", () -> result[0] != null);
        assertFalse(result[0], result[0].startsWith("fail"));
    }

    /** An ID number (with its check digit) of someone who is that many years old at the time. */
    private static String idNumber(int years, long epochSecond) {
        // This builds 17 digits: a fixed six-digit prefix, the birth date as yyyyMMdd and a fixed
        // three-digit suffix. The date is the Shanghai day at epochSecond, less the years and one
        // more day, so the birthday was yesterday and the age is exactly years.
        String body = "110101" + Instant.ofEpochSecond(epochSecond).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate()
                .minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        // Each of the 17 digits is weighted by its position.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The sum modulo 11 picks the last character from this string. Remainder 0 gives 1, 1
        // gives 0, 2 gives X, and 3 to 10 give 9 down to 2.
        return body + "10X98765432".charAt(sum % 11);
    }

    private static long now() {
        // Seconds since the epoch on the device clock, which the recharge tests give the server
        // unchanged.
        return System.currentTimeMillis() / 1000;
    }

    /** The limit dialog on screen (other parts may show their own dialogs too), or null. */
    private static LimitDialog limitDialog() {
        // Only a LimitDialog that is still showing counts; other dialogs in the shown list are
        // skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LimitDialog && dialog.isShowing()) {
                return (LimitDialog) dialog;
            }
        }
        return null;
    }

    private static String limitMessage() {
        LimitDialog dialog = limitDialog();
        return dialog == null ? null : dialog.messageView.getText().toString();
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // Depth first: the view itself is added before its children, and found is filled in place
        // and returned.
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

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text. The first shown
        // match is clicked, and the method fails if none is shown.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Submits the form; the texts the screen shows after the answer, or null when it closed. */
    private static List<String> submit(RealNameActivity screen, String name, String idNumber) {
        View root = screen.findViewById(android.R.id.content);
        // Inputs are taken in tree order: the first as the name, the second as the ID number.
        List<EditText> inputs = views(root, EditText.class, new ArrayList<>());
        inputs.get(0).setText(name);
        inputs.get(1).setText(idNumber);
        click(root, "提交");
        // The wait ends once the progress bar is hidden or the screen is closing. If the bar never
        // became visible, the wait ends at once.
        waitFor("the verification answer", () -> screen.progressBar.getVisibility() != View.VISIBLE || screen.isFinishing());
        if (screen.isFinishing()) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        // EditText and Button are TextViews too, so the list holds the inputs' and buttons' texts
        // beside any error line.
        for (TextView view : views(root, TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static JSONObject verificationInfo() throws Exception {
        String[] info = new String[1];
        JKSdk.getVerificationInfo();
        // The game sets its listener after asking, as JKSDKInterface does.
        JKSdk.setVerificationInfoListener(params -> info[0] = params);
        waitFor("the verification info", () -> info[0] != null);
        // The listener's string is parsed as JSON; the tests read verified, age and
        // remaining_second_2 from it.
        return new JSONObject(info[0]);
    }

    /** Waits until the activity starts the real-name screen, and returns its intent. */
    private static Intent realNameStarted(Activity from) {
        Intent[] found = new Intent[1];
        waitFor("the real-name screen", () -> {
            // Intents for other screens are drained and dropped. The loop stops at the first
            // real-name intent, so later ones stay queued.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && RealNameActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The account SDK's login result, as it reaches the game through JKSdk; a guest has no open id. */
    private static void accountLogin(String openId, String userId) throws Exception {
        // Message 200 carries the login, with a token built from the user id.
        trackMessage(200, "open_id", openId, "user_id", userId, "access_token", "token-" + userId);
    }

    private static void trackMessage(int what, String... pairs) throws Exception {
        // mainHandler is a static field, so it is read by reflection with a null receiver.
        Field handler = TrackSDK.class.getDeclaredField("mainHandler");
        handler.setAccessible(true);
        Bundle bundle = new Bundle();
        // Every message carries account_type 1.
        bundle.putInt("account_type", 1);
        // pairs alternate key and value; an odd count would throw on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // sendToTarget queues the message on the handler's looper, so callers must wait for its
        // effects.
        Message.obtain((Handler) handler.get(null), what, bundle).sendToTarget();
    }

    @Test
    public void afterLoginTheGameSendsAnUnverifiedPlayerToRealNameAndAnAdultIdPasses() throws Exception {
        VerifyRoutes.setTime(SATURDAY_2030);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        accountLogin("visitor-1", "501_1");
        // A login with no verification on the server must start the real-name screen from the
        // game.
        Intent intent = realNameStarted(game);
        assertNotNull(Boot.lastScript("window.AndroidSDK.LoginCallback("));
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
        assertFalse(verificationInfo().getBoolean("verified"));

        String adultId = idNumber(36, SATURDAY_2030);
        // The last character becomes 1 if it was 0 and 0 otherwise, so it always differs; an X
        // becomes 0.
        String wrongCheckDigit = adultId.substring(0, 17) + (adultId.charAt(17) == '0' ? '1' : '0');
        assertTrue(submit(screen, "张三", wrongCheckDigit).contains("非法身份证号（长度、校验位等不正确"));
        // The length is right, but digits 7 to 14 read 20230230, a day that does not exist.
        assertTrue(submit(screen, "张三", "110101202302301232").contains("非法身份证号（长度、校验位等不正确"));
        // A valid ID paired with a Latin-letter name is refused because of the name.
        assertTrue(submit(screen, "Zhang San", adultId).contains("非法姓名（长度、格式等不正确）"));
        // The valid pair closes the screen, so submit returns null.
        assertNull(submit(screen, "张三", adultId));

        assertEquals("实名认证成功", limitMessage());
        click(limitDialog().getWindow().getDecorView(), "进入游戏");
        assertNull(limitDialog());
        JSONObject info = verificationInfo();
        assertTrue(info.getBoolean("verified"));
        // idNumber(36, ...) puts the birthday on the day before, so the age is 36.
        assertEquals(36, info.getInt("age"));
        assertFalse(JKSdk.isShowIDCardView());
    }

    @Test
    public void minorIsBlockedOnASchoolDayAndKnowingItClosesTheGame() throws Exception {
        VerifyRoutes.setTime(WEDNESDAY_1500);
        // Verification happens on the server before login, for an 11-year-old at WEDNESDAY_1500.
        verifiedOnServer("minor-1", idNumber(11, WEDNESDAY_1500));
        login("minor-1");
        waitFor("the block dialog", () -> limitDialog() != null);
        assertEquals("防沉迷提示", LimitDialog.title);
        assertEquals("未成年用户，仅允许在周五、周六、周日及节假日 20:00 -  21:00 进行游戏。", limitMessage());

        // The dialog's button closes the game: the activity finishes and the process is killed.
        click(limitDialog().getWindow().getDecorView(), "知道了");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withTheLimitsOffAVerifiedMinorPlaysOnASchoolDay() throws Exception {
        VerifyRoutes.setTime(WEDNESDAY_1500);
        // setSwitches changes what the server reports for this test; with these values no limit
        // dialog appears, even when showTipView asks.
        VerifyRoutes.setSwitches(true, false, false, 60);
        verifiedOnServer("minor-3", idNumber(11, WEDNESDAY_1500));
        login("minor-3");
        assertNull(limitDialog());
        JKSdk.showTipView();
        assertNull(limitDialog());
    }

    @Test
    public void minorPlaysInsideTheWindowAndIsBlockedWhenItCloses() throws Exception {
        VerifyRoutes.setTime(SATURDAY_2050);
        verifiedOnServer("minor-2", idNumber(11, SATURDAY_2050));
        login("minor-2");
        JKSdk.showTipView();
        assertNull(limitDialog());

        // The device clock moves 12 minutes ahead, after which an ID card view is due and shows
        // the block message.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(12));
        assertTrue(JKSdk.isShowIDCardView());
        JKSdk.showIDCardView();
        assertEquals("未成年用户，仅允许在周五、周六、周日及节假日 20:00 -  21:00 进行游戏。", limitMessage());
        // The trailing space in the prefix lets only event 188 match, not a longer code that
        // starts with those digits.
        waitFor("the block event", () -> VerifyRoutes.events.stream().anyMatch(e -> e.startsWith("188 ")));
    }

    @Test
    public void visitorTrialRunsOutFromThePlayTimeTheServerCounts() throws Exception {
        VerifyRoutes.setTime(SATURDAY_2030);
        VerifyRoutes.setSwitches(true, true, false, 1);
        // 3600 - 2 seconds are counted already, two short of an hour, so the trial runs out during
        // the wait below.
        VerifyRoutes.addPlayTime(APP_ID, "visitor-2", 3600 - 2);
        login("visitor-2");
        // A visitor with no verification is sent to the real-name screen from the plain activity.
        realNameStarted(activity);
        assertFalse(JKSdk.isShowIDCardView());

        // Each check calls showTipView again, until the limit dialog shows.
        waitFor("the end of the trial", () -> {
            JKSdk.showTipView();
            return limitDialog() != null;
        });
        assertEquals("体验时间结束，退出游戏或重新登录并实名认证。", limitMessage());
        assertTrue(verificationInfo().getInt("remaining_second_2") < 2);
    }

    @Test
    public void rechargeIsRefusedUnder8AndOverTheSingleCap() throws Exception {
        // Ages are measured against now(), since the recharge tests keep the device clock.
        verifiedOnServer("kid", idNumber(6, now()));
        login("kid");
        assertFalse(LimitUtils.getInstance().allowToCharge(600));
        assertEquals("按国家规定，未满8周岁的玩家暂时不能充值。", limitMessage());
        // Ends the first player's session before the second player logs in.
        LimitUtils.getInstance().onLogout();

        verifiedOnServer("teen", idNumber(11, now()));
        login("teen");
        // 5000 passes and 5100 is refused, so the single-charge cap lies between them.
        assertTrue(LimitUtils.getInstance().allowToCharge(5000));
        assertFalse(LimitUtils.getInstance().allowToCharge(5100));
        assertEquals("超过限额，8周岁以上未满16周岁的用户，每次充值不得超过 50 元，30 天累计充值不得超过 200 元。", limitMessage());
        click(limitDialog().getWindow().getDecorView(), "确认");
        // After the confirm, the listener reports code 1002 with 5000 as the most one charge may
        // be.
        assertEquals("{\"code\":1002,\"canChargeMoney\":5000}", limitMoney.get(0));
    }

    @Test
    public void aGuestMinorsPaidOrdersCountAndThePayOverThe30DayCapReachesTheGameAsAFailure() throws Exception {
        verifiedOnServer("502_1", idNumber(11, now()));
        Robolectric.buildActivity(GameActivity.class).setup();
        login("502_1");
        // Four paid orders of 5000 each add up to 20000.
        for (int i = 0; i < 4; i++) {
            Boot.pay(1001, 5000);
            // The order server's answer that the order is paid.
            ConchJNI.scripts.clear();
            trackMessage(304, "pay_message", "paid");
            waitFor("the paid order", () -> Boot.lastScript("window.SDKManager.PayCallback(0") != null);
        }
        // The fifth order is within the single cap but over the 30-day total, so it is refused.
        Boot.pay(1001, 5000);
        assertEquals("超过限额，8周岁以上未满16周岁的用户，每次充值不得超过 50 元，30 天累计充值不得超过 200 元。", limitMessage());
        click(limitDialog().getWindow().getDecorView(), "确认");
        // The game receives PayCallback -1, with code 1002 and 0 left to charge.
        assertEquals("window.SDKManager.PayCallback(-1, \"{\\\"code\\\":1002,\\\"canChargeMoney\\\":0}\")",
                Boot.lastScript("window.SDKManager.PayCallback("));
    }

    @Test
    public void rechargeCountsEarlierChargesInThe30Days() throws Exception {
        verifiedOnServer("teen-2", idNumber(11, now()));
        // Two earlier charges: 18000 ten days back and 20000 forty days back.
        VerifyRoutes.addPayRecord(APP_ID, "teen-2", now() - 10 * 86400L, 18000);
        VerifyRoutes.addPayRecord(APP_ID, "teen-2", now() - 40 * 86400L, 20000);
        login("teen-2");
        // Only one record loads, because the 40-day-old charge falls outside the 30-day window.
        waitFor("the pay records", () -> ChargeTaskHelper.chargeRecords.size() == 1);

        assertFalse(LimitUtils.getInstance().allowToCharge(3000));
        click(limitDialog().getWindow().getDecorView(), "确认");
        // With 18000 counted, 3000 is refused and 2000 is reported as what is left, since 18000 +
        // 2000 reaches the 30-day cap.
        assertEquals("{\"code\":1002,\"canChargeMoney\":2000}", limitMoney.get(0));
        assertTrue(LimitUtils.getInstance().allowToCharge(2000));

        // Counting the 2000 brings the total to 20000, so even 100 is refused.
        LimitUtils.getInstance().updateMonthTotalMoney(2000);
        assertFalse(LimitUtils.getInstance().allowToCharge(100));
        assertEquals("超过限额，8周岁以上未满16周岁的用户，每次充值不得超过 50 元，30 天累计充值不得超过 200 元。", limitMessage());
    }

    /** What an earlier session stored for a verified six-year-old; nothing is parsed in this one yet. */
    @Test
    public void aStoredMinorIsCheckedBeforeAnyStatusIsParsed() {
        LimitUtils limits = LimitUtils.getInstance();
        // The preferences an earlier session would leave, written before any status is parsed.
        limits.getSP().edit().putBoolean("verify", true).putInt("age", 6)
                .putBoolean("verificationOpen", true).putBoolean("limitOpen", true).commit();
        // The stored age alone refuses the charge. With limit_before_login also set, the charge is
        // refused again and the under-8 message shows.
        assertFalse(limits.allowToCharge(600));
        limits.getSP().edit().putBoolean("limit_before_login", true).commit();
        assertFalse(limits.allowToCharge(600));
        assertEquals("按国家规定，未满8周岁的玩家暂时不能充值。", limitMessage());

        // A verification result without a code stores nothing and brings no server time.
        limits.setRealMsgUpdate("{\"verified\":true,\"age\":6}");
        JKSdk.showIDCardView();
        // Seconds into the Shanghai day, cut to a whole minute. At 20:30:45 that is 73800, inside
        // 72000 to 75600, so no block title is expected then.
        int minute = LocalTime.now(ZoneId.of("Asia/Shanghai")).toSecondOfDay() / 60 * 60;
        // The block title is expected only outside 20:00 to 21:00, judged by device time because
        // the result brought no server time.
        assertEquals(minute < 20 * 3600 || minute > 21 * 3600, "防沉迷提示".equals(LimitDialog.title));
    }

    @Test
    public void aColumnLayoutKeepsItsXmlAttributesAndIsAsTallAsItsRowsInAScrollView() {
        ColumnLayout grid = new ColumnLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.id, "@android:id/list").addAttribute(android.R.attr.padding, "10px").build());
        grid.setRowDivideSize(5);
        for (int i = 0; i < 3; i++) {
            grid.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(grid);
        // ScrollView measures its child with an unspecified height, so the grid's height is the
        // sum of its own rows.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(android.R.id.list, grid.getId());
        assertEquals(10, grid.getPaddingLeft());
        // 125 is 10 of padding at top and bottom, two rows of 50 and one divider of 5, so the
        // three views fill two rows.
        assertEquals(10 + 50 + 5 + 50 + 10, grid.getMeasuredHeight());
    }
}
