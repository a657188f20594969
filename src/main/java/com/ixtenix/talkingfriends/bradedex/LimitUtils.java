/*
 * Enforces real-name verification, an allowed play window and recharge limits for minors on top of
 * the Initialization service. It keeps its decisions in the "limit" SharedPreferences and in a few
 * in-memory counters. One shared instance is set up by init, which must run first because getSP
 * needs its activity. checkIsVerify then starts a status request, and its JSON goes through
 * parseUsercenterJson, as do the results from setRealMsgUpdate and the two thirdVerification
 * paths; that parse fills the flags, the age, the allowed window and the time and money limit
 * lists. A Timer task adds pingInterval seconds to countedPlayTime while counting is on,
 * scheduleTimeStart polls isShowIDCardView and shows the matching prompt through showIDCardView,
 * and a charge passes allowToCharge before payment and updateMonthTotalMoney after it.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quanorix.Initialization;
import com.quanorix.listener.IsVerificationResultListener;
import com.quanorix.listener.PayRecordListener;
import com.quanorix.listener.ThirdVerificationResultListener;
import com.quanorix.listener.VerificationResultListener;
import com.ixtenix.talkingfriends.bradedex.listener.CanChargeMoneyCallback;
import com.ixtenix.talkingfriends.bradedex.listener.ChannelVerificationCallBack;
import com.ixtenix.talkingfriends.bradedex.listener.IsVerificationCallBack;
import com.ixtenix.talkingfriends.bradedex.listener.LimitMoneyListener;
import com.ixtenix.talkingfriends.bradedex.listener.LoadRealMsgListener;
import com.ixtenix.talkingfriends.bradedex.listener.LoaderIsVerifyListener;
import com.ixtenix.talkingfriends.bradedex.listener.OnLimitBeforeLoginListener;
import com.ixtenix.talkingfriends.bradedex.listener.RemainingTimeCallback;
import com.ixtenix.talkingfriends.bradedex.listener.VerificationResultCallBack;
import com.ixtenix.talkingfriends.bradedex.real.RealNameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimitUtils {
    /**
     * Log tag used by every AppLog and Log call in this class.
     */
    private final String TAG = "LIBADS_LimitUtils";

    /**
     * Host activity stored by init. getSP dereferences it without a null check, so preferences
     * cannot be read before init; the startActivity overloads and startActivity() silently do
     * nothing while it is null.
     */
    private Activity mActivity;
    private RemainingTimeCallback mRemainingTimeCallback;
    private ChannelVerificationCallBack mChannelVerificationCallBack;
    private VerificationResultCallBack mVerificationResultCallBack;
    private OnLimitBeforeLoginListener mOnLimitBeforeLoginListener;
    /**
     * Receives refused-recharge notices as JSON through setLimitMoney; it may stay null, in which
     * case those notices are dropped.
     */
    private LimitMoneyListener limitMoneyListener;
    private static LimitUtils instance;
    /**
     * Single limit dialog reused by every startActivity overload; it is created on the first
     * prompt, and onLogout dismisses it.
     */
    private LimitDialog dialog;
    /**
     * Single notice dialog for minors, created lazily by startActivity() and closed by the
     * eight-argument startActivity before a limit prompt.
     */
    private BanHaoDialog dialogBanHao;
    /**
     * Set only through setData. Visitor means not verified, and adults means verified with age 18
     * or over. isShowIDCardView uses this pair to choose which time-up flag to store when a
     * minor's allowance runs out.
     */
    private boolean isVisitor;
    private boolean isAdults;
    private ChannelVerifyInterface channelVerifyInterface;
    private LoaderIsVerifyListener loaderIsVerifyListener;
    /**
     * Cached handle from getSP; it stays null until the first getSP call after init.
     */
    private SharedPreferences sp;
    /**
     * Per-period play limits in seconds, rebuilt on every parse. It is null until the first parse,
     * which is why updateTodayGameTime and the saveLimitList call check it first.
     */
    private List<LimitEntry> gameTimeLimitList;
    /**
     * Per-period recharge limits in hundredths of the displayed unit. It starts empty rather than
     * null, so the size checks in isAllowRecharge work before any parse has run.
     */
    private List<LimitEntry> gameChargeLimitList = new ArrayList<>();

    /**
     * Used only in the events sent when a visitor's trial ends: 60 * 60 gives a session_duration
     * of 3600 s.
     */
    private int visitorTime = 60;//游客总时长(分钟)
    private int day = 1 * 15;
    private int childTime = 90;//未成年总时长(分钟)
    private int childDay = 1;//周期时长(1天)
    /**
     * Holiday fallback when the server sends no positive holiday_limit_minute: 180 * 60 = 10800 s
     * per day.
     */
    private int holidayTime = 180;//节假日默认时长，未成年总时长(分钟)
    /**
     * The money defaults are in hundredths of the unit shown in dialogs: 5000 is displayed as 50
     * and 20000 as 200 after the division by 100 in isAllowRecharge.
     */
    private int child8_16Money_single = 5000;//8-16岁单次限额
    private int child8_16Money_month = 20000;//8-16岁单月限额
    private int child_month = 30;//周期: 天
    private int child16_18Money_single = 10000;//16-18岁单次限额
    private int child16_18Money_month = 40000;//16-18岁单月限额

    /**
     * Channel names for which init stores isChannelVerfy=true. Verification prompts are then
     * routed to channelVerifyInterface instead of RealNameActivity.
     */
    private List<String> channelList = Arrays.asList("huawei", "huaweisingle", "samsungonline", "samsung", "coolpad", "gionee", "gioneesingle", "lenovo");

    /**
     * Set by init. When it equals either of the two names compared in several methods, the
     * verification prompts, the recharge checks and both saveVerifyState methods are skipped.
     */
    private String mChannelName = "bradedex";
    /**
     * Allowed window for minors, in seconds since midnight: 72000 to 75600 by default. Both values
     * are replaced only when the server sends two start and end times that parse to positive
     * seconds.
     */
    private int underageStartTimeSec = 20 * 3600;//未成年可登录游戏时间-开始时间
    private int underageEndTimeSec = 21 * 3600;//未成年可登录游戏时间-结束时间
    /**
     * Display forms of the same window, inserted into the denial message. They are updated from
     * the server strings even when the seconds form of those strings was rejected.
     */
    private String mStartTimeSec = "20:00";
    private String mEndTimeSec = "21:00";

    /**
     * Per-charge cap in hundredths of the displayed unit. The value -1 means no cap is known;
     * isAllowRecharge then skips the limit check for minors and allows the charge.
     */
    private int maxSingleAmount = -1;
    /**
     * Wall-clock start of the current foreground stretch, set in onResume and after each
     * onGameTimeEnd. It is zero until the first of these, and onGameTimeEnd detects that case.
     */
    private long startTime;
    /**
     * Gate read by the ping task, the periodic check, isShowIDCardView and showIDCardView. It is
     * turned on by login, each parse and onResume, and turned off by onPause or whenever a
     * blocking prompt is shown.
     */
    private boolean shouldCountTime = false;
    /**
     * Value from accountType(). Types 2 and 4 change the unverified-recharge message, and type 1
     * can trigger the account-binding prompt in setRealMsgUpdate.
     */
    private int accountType = -1;//默认-1
    /**
     * Age from the latest server result, reset to 0 by init. It chooses the limit defaults during
     * parsing; most other checks read the age stored in preferences, where 0 counts as a minor in
     * every age < 18 test.
     */
    private int mAge = 0;

    /**
     * Seconds added to countedPlayTime on each ping tick, and also the Timer period. It is read
     * from ping_interval before scheduleBehaviourTime runs.
     */
    private int pingInterval = 60;//默认60秒
    /**
     * Seconds of play the server allows, from remaining_second_1/remaining_second_2.
     * remainingTotal is the value compared against countedPlayTime.
     */
    private int remainingTotalPing = 3600;
    /**
     * Starts at 0. mLoadSuccess keeps isShowIDCardView from comparing countedPlayTime against this
     * value before the first parse, when 0 >= 0 would block at once.
     */
    private int remainingTotal = 0;
    /**
     * action_report from the server. The value 2, or limit_before_login being on, enables both the
     * ping Timer and the counting inside the task.
     */
    private int actionReport = 2;
    /**
     * Seconds counted in this session by the ping task; each parse and onLogout reset it to 0.
     * With pingInterval 60 and remainingTotal 3600, it reaches the limit after 60 ticks.
     */
    private int countedPlayTime;

    /**
     * Set to true only by the login status listener, just before it parses. setRealMsgUpdate and
     * the third-verification listeners clear it first, so only the login result can open the minor
     * notice from parseUsercenterJson.
     */
    private boolean mShowBanHao = false;

    /**
     * Set after the first parse; until then isShowIDCardView always returns false.
     */
    private boolean mLoadSuccess = false;

    /**
     * Makes loaderIsVerifyListener fire only once per login; onLogout clears it so the next login
     * notifies the loader again.
     */
    private boolean loaderNotified = false;

    /**
     * Lazily creates the one shared instance. All state below lives in it, and the anonymous
     * listeners and timers call back into it through getInstance or the enclosing instance.
     */
    public static LimitUtils getInstance() {
        if (instance == null) {
            instance = new LimitUtils();
        }
        return instance;
    }

    /**
     * Server epoch seconds from the last parsed result. It falls back to the device clock when
     * current_time_second is absent.
     */
    private Long mServiceTimeSecond;

    /**
     * Seconds since boot at the moment mServiceTimeSecond was captured; the two together form
     * mCurrentTimeSecond.
     */
    private Long mLocationTimeSecond;

    //服务器时间与设备开机时长之差（秒）
    // Until a status with a code is parsed, the device clock stands in, as parseUsercenterJson does
    // when current_time_second is missing.
    private Long mCurrentTimeSecond = System.currentTimeMillis() / 1000 - SystemClock.elapsedRealtime() / 1000;

    /**
     * Daemon Timer that runs the ping task. It is started by scheduleBehaviourTime and does not
     * keep the process alive on its own.
     */
    private Timer timer = new Timer(true);
    /**
     * Logged-in account id from checkIsVerify. While it is empty or null, the ping task, the
     * periodic check and isShowIDCardView do nothing, and parsed limit lists are not saved.
     */
    private String mOpenId;
    /**
     * Each tick adds pingInterval to countedPlayTime and sends a behaviour report. This happens
     * only while an account is logged in, counting is on, and either action_report is 2 or
     * limit_before_login is stored.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            if (!TextUtils.isEmpty(mOpenId)) {
                if (shouldCountTime) {

                    if ((actionReport == 2 || isLimitBeforeLoginOpen())) {
                        countedPlayTime = countedPlayTime + pingInterval;
                        AppLog.debug(TAG, "isLimitBeforeLoginOpen():" + isLimitBeforeLoginOpen() + " countedPlayTime :" + countedPlayTime + " remainingTotal: " + remainingTotal);
                        Initialization.getBehaviourJump();
                    }
                }
            }
        }
    };
    /**
     * Single background thread, shared by every instance, that runs the repeating dialog check
     * started by scheduleTimeStart.
     */
    private final static ScheduledExecutorService executor = Executors
            .newSingleThreadScheduledExecutor();

    /**
     * Rebuilds ChargeTaskHelper.chargeRecords from the pay_time and real_currency_amount of each
     * entry in the response's data array.
     */
    private PayRecordListener payRecordListener = new PayRecordListener() {
        @Override
        public void get(String data) {
            try {
                AppLog.info(TAG, "get pay re:" + data);
                // Cleared first so the list mirrors only the latest response. A parse error
                // partway through leaves just the entries read before the error.
                ChargeTaskHelper.chargeRecords.clear();
                JSONObject res = new JSONObject(data);
                JSONArray record = res.getJSONArray("data");
                for (int i = 0; i < record.length(); i++) {
                    JSONObject rec = record.getJSONObject(i);
                    long payTime = rec.getLong("pay_time");
                    int realCurrencyAmount = rec.getInt("real_currency_amount");
                    ChargeTaskHelper.chargeRecords.add(new ChargeRecord(payTime, realCurrencyAmount));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(TAG, "parse json error:" + e);
            }
        }
    };

    /**
     * Receives the login status requested by checkIsVerify. It applies the ping settings, starts
     * reporting and pay-record fetching when the flags allow, and then hands the same JSON to
     * parseUsercenterJson.
     */
    private IsVerificationResultListener isVerificationResultListener = new IsVerificationResultListener() {
        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                pingInterval = jsonObject.optInt("ping_interval", 60);
                actionReport = jsonObject.optInt("action_report", 2);
                // Both remaining-time fields default to 3600 s when absent; remainingTotal is the
                // one compared against countedPlayTime.
                remainingTotalPing = jsonObject.optInt("remaining_second_1", 3600);
                remainingTotal = jsonObject.optInt("remaining_second_2", 3600);
                boolean limitBeforeLogin = jsonObject.optBoolean("limit_before_login", false);
                boolean verificationOpen = jsonObject.optBoolean("verification_open", false);
                boolean limitOpen = jsonObject.optBoolean("limit_open", false);
                boolean verified = jsonObject.optBoolean("verified", false);
                // Ping reporting starts here, after ping_interval has been read, because that
                // value sets the Timer period as well as the per-tick increment.
                if (actionReport == 2 || limitBeforeLogin) {
                    scheduleBehaviourTime();
                    Initialization.getBehaviourJump();
                }
                // Pay records are requested only when verification_open, limit_open and verified
                // are all true.
                if (verificationOpen && limitOpen && verified) {
                    Initialization.getPayRecord();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set before parsing so parseUsercenterJson may show the minor notice dialog. Parsing
            // runs even if reading the fields above threw, because the catch only logs.
            mShowBanHao = true;
            parseUsercenterJson(data);
        }

        @Override
        public void onFail(String msg, int code) {
            AppLog.debug(TAG, "onFail: " + msg + " " + code);
        }
    };

    public void accountType(int type) {
        AppLog.debug(TAG, "accountType: " + type);
        accountType = type;
    }

    /**
     * Pre-charge gate. A stored verifyState of 1 allows the charge at once and only refreshes the
     * stored real-name data in the background. Every other state, including the -1 default, goes
     * through isAllowRecharge.
     */
    public boolean allowToCharge(int rechargeMoney) {
        int verifyState = getSP().getInt("verifyState", -1);

        if (verifyState == 1){
            againLoadRealMsg(new LoadRealMsgListener() {
                @Override
                public void onLoadSuccess() {
                    AppLog.debug(TAG, "---onLoadSuccess-- ");
                }
            });
            return true;
        }

        AppLog.debug(TAG, "---isAllowRecharge-- ");
        return isAllowRecharge(rechargeMoney);
    }

    //重新拉取实名信息并保存
    private void againLoadRealMsg(final LoadRealMsgListener listener) {
        Initialization.isRealNameVerification();
        // Registers a listener that writes the verify flags, age and verifyState to preferences.
        // Unlike parseUsercenterJson, it touches no limits, counters, clock offset or dialogs.
        Initialization.setIsVerificationResultListener(new IsVerificationResultListener() {
            @Override
            public void onSuccess(String data) {
                AppLog.debug(TAG, "againLoadRealMsg--onSuccess");
                try {
                    SharedPreferences.Editor edit = getSP().edit();
                    JSONObject jsonObject = new JSONObject(data);
                    // Without a code key nothing is saved, yet the listener still reports success
                    // to the caller.
                    if (jsonObject.has("code")) {
                        // getInt throws when code is missing or not numeric, and the catch then
                        // skips every save below it.
                        jsonObject.getInt("code");
                        edit.putBoolean("verify", jsonObject.optBoolean("verified", false));
                        edit.putBoolean("verificationOpen", jsonObject.optBoolean("verification_open", false));
                        edit.putBoolean("limitOpen", jsonObject.optBoolean("limit_open", false));
                        mAge = jsonObject.optInt("age", 0);
                        edit.putInt("age", mAge);
                        edit.putInt("verifyState", jsonObject.optInt("verify_state", -1));
                        edit.apply();
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "againLoadRealMsg--exception:" + e.getMessage());
                }
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onFail(String msg, int code) {
                AppLog.error(TAG, "againLoadRealMsg--onFail:" + code + "//" + msg);
                // Failure also calls onLoadSuccess, so a caller cannot tell a failed refresh from
                // a successful one.
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }
        });
    }

    /**
     * 登录时，调用接口
     */
    public void checkIsVerify(String openId) {
        // Call at login. It stores the account id and turns counting on before the status request,
        // so the ping task can count as soon as the Timer starts.
        this.mOpenId= openId;
        shouldCountTime = true;

        // Zeroes VerifyLimitHelper.moneyFromAppStart for the new login; parseUsercenterJson zeroes
        // it again once the result arrives.
        VerifyLimitHelper.moneyFromAppStart = 0;
        Initialization.isRealNameVerification();
        // Status results go to isVerificationResultListener, and pay records requested from there
        // go to payRecordListener.
        Initialization.setIsVerificationResultListener(isVerificationResultListener);
        Initialization.setPayRecordListener(payRecordListener);
    }

    /**
     * 获取实名信息
     *
     * @param callback 回调函数
     */
    public void getVerificationInfo(final IsVerificationCallBack callback) {
        // Forwards the raw result or failure unchanged and changes no local state. callback is
        // dereferenced without a null check, so it must not be null.
        Initialization.getVerificationInfo(new IsVerificationResultListener() {

            @Override
            public void onSuccess(String data) {
                AppLog.debug(TAG, "LimitUtils--getVerificationInfo:");
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String msg, int code) {
                AppLog.debug(TAG, "LimitUtils--getVerificationInfo--onFail:" + msg + "--code:" + code);
                callback.onFail(msg, code);
            }
        });
    }


    // 1.初始化配置
    public void init(Activity activity, String channelName) {
        // Resets the age and records the activity used by getSP and the dialogs. It must run
        // before any other method that reads or writes preferences.
        mAge = 0;
        mActivity = activity;
        this.mChannelName = channelName;

        // Stores whether this channel verifies through channelVerifyInterface; isGotoChannelVerify
        // reads this flag later.
        if (channelList.contains(channelName)) {
            getSP().edit().putBoolean("isChannelVerfy", true).apply();
            AppLog.debug(TAG, "---进行渠道实名");
        } else {
            getSP().edit().putBoolean("isChannelVerfy", false).apply();
        }

        SharedPreferences sp = getSP();
        // Counts app starts. parseUsercenterJson shows the already-verified toast only when this
        // count is exactly 1, that is, on the first start.
        int startTimes = sp.getInt("startTimes", 0);
        sp.edit().putInt("startTimes", startTimes + 1).apply();

        // The properties asset is loaded into ConfigManager.configMap once per process. An
        // IOException leaves the map empty but non-null, so later init calls do not retry.
        if (ConfigManager.configMap == null) {
            ConfigManager.configMap = new HashMap<>();
            try {
                InputStream inputStream = activity.getAssets().open("TrackSdkConfig.properties");

                Properties defaultProps = new Properties();
                defaultProps.load(new InputStreamReader(inputStream, "UTF-8"));
                for (Map.Entry<Object, Object> entry : defaultProps.entrySet()) {
                    ConfigManager.configMap.put(entry.getKey() , entry.getValue());
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Results of the verification screen arrive at verificationResultListener, which routes
        // success through setRealMsgUpdate.
        Initialization.setVerificationResultListener(verificationResultListener);

    }

    //获取年龄限制时间格式
    private String parseHourToMinute(String time){
        // Keeps the hour and minute of an "HH:mm:ss" string, so "20:00:00" becomes "20:00". Any
        // other part count, or non-numeric seconds, yields an empty string; the hour and minute
        // parts are not checked.
        String[] split = time.split(":");
        if(split.length != 3){
            return "";
        }
        try {
            String hour = split[0];
            String min = split[1];
            Integer.parseInt(split[2]);

            return hour+":"+min;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    //"HH:mm:ss" 转换为当天的秒数，格式错误返回-1
    private int parseHourMinuteToSecond(String time) {
        String[] split = time.split(":");
        if (split.length != 3) {
            return -1;
        }
        int hour;
        int min;
        int sec;
        try {
            hour = Integer.parseInt(split[0]);
            min = Integer.parseInt(split[1]);
            sec = Integer.parseInt(split[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Example: "20:30:00" gives 0 + 30*60 + 20*3600 = 73800. There is no range check, so
        // "25:00:00" gives 90000.
        return sec + min * 60 + hour * 3600;
    }

    //解析实名信息、时长与充值限额配置
    private void parseUsercenterJson(String data) {
        AppLog.debug(TAG, "实名验证成功:  " + data);
        // Every parse restarts counting from zero and clears both time-up flags, so each new
        // result begins a fresh session.
        setShouldCountTime(true);
        countedPlayTime = 0;
        getSP().edit().putBoolean("visitorHasGameTime", false).putBoolean("childHasGameTime", false).apply();

        boolean isVerify = false;
        boolean verificationOpen = false;
        try {
            SharedPreferences.Editor edit = getSP().edit();
            JSONObject jsonObject = new JSONObject(data);
            int verifyState;
            // Without a code key, only verifyState falls back to -1. The stored flags, age and
            // clock offset keep their previous values, while the window and limit lists below are
            // still rebuilt from whatever keys are present.
            if (jsonObject.has("code")) {
                // Throws when code is not numeric. The catch then skips all parsing below it,
                // leaving the old limit lists and window in place.
                jsonObject.getInt("code");
                isVerify = jsonObject.optBoolean("verified", false);
                edit.putBoolean("verify", isVerify);
                verificationOpen = jsonObject.optBoolean("verification_open", false);
                edit.putBoolean("verificationOpen", verificationOpen);
                edit.putBoolean("limit_before_login", jsonObject.optBoolean("limit_before_login", false));
                edit.putBoolean("limitOpen", jsonObject.optBoolean("limit_open", false));
                verifyState = jsonObject.optInt("verify_state", -1);
                edit.putInt("verifyState", verifyState);
                mAge = jsonObject.optInt("age", 0);
                edit.putInt("age", mAge);
                mServiceTimeSecond = jsonObject.optLong("current_time_second", System.currentTimeMillis() / 1000);
                mLocationTimeSecond = SystemClock.elapsedRealtime() / 1000;
                // Offset from boot time to server time; getNowServiceCurrent adds the current
                // elapsed time back. Example: server time 1,000,000 with 500 s since boot stores
                // 999,500.
                mCurrentTimeSecond = mServiceTimeSecond - mLocationTimeSecond;
            } else {
                verifyState = -1;
            }

            // Verified users become adult or minor according to mAge; anyone unverified is treated
            // as a visitor.
            if (isVerify) {
                if (mAge >= 18) {
                    setData(false, true);
                } else {
                    setData(false, false);
                }
                edit.putBoolean("visitorHasGameTime", false);
                String isHide = ConfigManager.getInstance().getString("hide_logo");
                // The toast needs the first app start, verification open, hide_logo not set to
                // "1", and a verifyState other than 1.
                if (getSP().getInt("startTimes", 0) == 1 && verificationOpen && !"1".equals(isHide) && verifyState != 1) {
                    Toast.makeText(mActivity, "您的设备或账号已实名，可以正常进行游戏体验。", Toast.LENGTH_LONG).show();
                }
            } else {
                setData(true, false);
            }

            edit.apply();
            AppLog.debug(TAG, "后台是否实名 " + isVerify);
            AppLog.debug(TAG, "后台返回时间 " + remainingTotal);

            // When either time is "00:00:00" or unparseable, its seconds value is 0 or -1 and
            // fails the > 0 test. The previous seconds window is then kept, even though the
            // display strings above have already changed.
            JSONObject serviceTime = jsonObject.optJSONObject("underage_service_time");
            if (serviceTime != null) {
                mStartTimeSec = parseHourToMinute(serviceTime.optString("start_time", "20:00:00"));
                mEndTimeSec = parseHourToMinute(serviceTime.optString("end_time", "21:00:00"));
                int startSec = parseHourMinuteToSecond(serviceTime.optString("start_time", ""));
                int endSec = parseHourMinuteToSecond(serviceTime.optString("end_time", ""));
                if (startSec > 0 && endSec > 0) {
                    underageStartTimeSec = startSec;
                    underageEndTimeSec = endSec;
                }
            }

            // A server cap is multiplied by 100, so 50 becomes 5000. Without one, ages 8 to 15 get
            // 5000 and ages 16 to 17 get 10000; all other ages keep the previous value, which is
            // initially -1 (no cap).
            int maxAmountSingle = jsonObject.optInt("max_amount_single", -1);
            if (maxAmountSingle != -1) {
                maxSingleAmount = maxAmountSingle * 100;
            } else if (mAge >= 8 && mAge < 16) {
                maxSingleAmount = child8_16Money_single;
            } else if (mAge >= 16 && mAge < 18) {
                maxSingleAmount = child16_18Money_single;
            }

            // day_type 2 means holiday. VerifyLimitHelper.enabled mirrors this, and
            // setHuaweiDurationConfig blocks minors whenever it is false and the limits apply.
            boolean isHoliday = jsonObject.optInt("day_type", 1) == 2;
            int holidayLimitMinute = jsonObject.optInt("holiday_limit_minute", -1);
            if (isHoliday) {
                // Holiday case: a single daily entry. Example: holiday_limit_minute 60 gives 3600
                // s; a missing or non-positive value uses holidayTime, 180 * 60 = 10800 s.
                gameTimeLimitList = new ArrayList<>();
                if (holidayLimitMinute > 0) {
                    VerifyLimitHelper.enabled = true;
                    LimitEntry limitEntry = new LimitEntry();
                    limitEntry.periodDay = childDay;
                    limitEntry.limit = holidayLimitMinute * 60;
                    gameTimeLimitList.add(limitEntry);
                } else {
                    VerifyLimitHelper.enabled = true;
                    LimitEntry limitEntry = new LimitEntry();
                    limitEntry.periodDay = childDay;
                    limitEntry.limit = holidayTime * 60;
                    gameTimeLimitList.add(limitEntry);
                }
            } else {
                VerifyLimitHelper.enabled = false;
                // Ordinary day: each array entry with a non-negative period and limit becomes an
                // entry in seconds, so {1, 90} gives 5400; other entries are dropped. With no
                // array, minors get childTime for one day and adults get an empty list.
                JSONArray timeArray = jsonObject.optJSONArray("total_minute_limit_array");
                gameTimeLimitList = new ArrayList<>();
                if (timeArray != null && timeArray.length() > 0) {
                    for (int i = 0; i < timeArray.length(); i++) {
                        JSONObject item = timeArray.getJSONObject(i);
                        int periodDay = item.optInt("stat_period_day", -1);
                        int limit = item.optInt("total_minute_limit", -1);
                        if (periodDay >= 0 && limit >= 0) {
                            LimitEntry limitEntry = new LimitEntry();
                            limitEntry.periodDay = periodDay;
                            limitEntry.limit = limit * 60;
                            gameTimeLimitList.add(limitEntry);
                        }
                    }
                } else if (mAge < 18) {
                    LimitEntry limitEntry = new LimitEntry();
                    limitEntry.periodDay = childDay;
                    limitEntry.limit = childTime * 60;
                    gameTimeLimitList.add(limitEntry);
                }
            }

            // Recharge entries are scaled by 100 like maxSingleAmount, so {30, 200} becomes 20000.
            // Without an array, ages 8 to 15 and 16 to 17 get 30-day defaults; under-8 and adult
            // users get an empty list, which isAllowRecharge treats as a refusal for under-8
            // users.
            JSONArray amountArray = jsonObject.optJSONArray("total_amount_limit_array");
            gameChargeLimitList = new ArrayList<>();
            if (amountArray != null && amountArray.length() > 0) {
                for (int i = 0; i < amountArray.length(); i++) {
                    JSONObject item = amountArray.getJSONObject(i);
                    int periodDay = item.optInt("stat_period_day", -1);
                    int limit = item.optInt("total_amount_limit", -1);
                    if (periodDay >= 0 && limit >= 0) {
                        LimitEntry limitEntry = new LimitEntry();
                        limitEntry.periodDay = periodDay;
                        limitEntry.limit = limit * 100;
                        gameChargeLimitList.add(limitEntry);
                    }
                }
            } else if (mAge >= 8 && mAge < 16) {
                LimitEntry limitEntry = new LimitEntry();
                limitEntry.periodDay = child_month;
                limitEntry.limit = child8_16Money_month;
                gameChargeLimitList.add(limitEntry);
            } else if (mAge >= 16 && mAge < 18) {
                LimitEntry limitEntry = new LimitEntry();
                limitEntry.periodDay = child_month;
                limitEntry.limit = child16_18Money_month;
                gameChargeLimitList.add(limitEntry);
            }

            // The loader is told only on the first successful parse after login; later parses are
            // ignored until onLogout clears loaderNotified.
            LoaderIsVerifyListener listener = loaderIsVerifyListener;
            if (listener != null && !loaderNotified) {
                loaderNotified = true;
                listener.onLoaderSuccess(verificationOpen, isVerify);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Everything from here runs even when the JSON failed to parse, using whatever lists and
        // flags are current.
        VerifyLimitHelper.moneyFromAppStart = 0;
        mLoadSuccess = true;
        // Lists are saved under the account id, tagged gametime and money. Without a login id,
        // they stay in memory only.
        if (gameTimeLimitList != null && !TextUtils.isEmpty(mOpenId)) {
            ChargeTaskHelper.saveLimitList(gameTimeLimitList, mOpenId, "gametime", ChargeTaskHelper.gameTimeRecords);
        }
        if (gameChargeLimitList != null && !TextUtils.isEmpty(mOpenId)) {
            ChargeTaskHelper.saveLimitList(gameChargeLimitList, mOpenId, "money", ChargeTaskHelper.moneyRecords);
        }
        // An unverified user with verification on gets the real-name prompt. Verified minors go
        // through the holiday and window check; when is_open_plate_version is "1", they are not
        // blocked and this is the login result, they also see the notice dialog.
        if (verificationOpen && !isVerify) {
            startVerifyIDCardView();
        } else if (isVerify && mAge < 18) {
            boolean limited = setHuaweiDurationConfig(100);
            if ("1".equals(ConfigManager.getInstance().getString("is_open_plate_version")) && !limited && mShowBanHao) {
                startActivity();
            }
        }
    }

    //定时上报游戏行为
    private void scheduleBehaviourTime() {
        try {
            // The first tick comes after 2 s, then one every pingInterval seconds. A TimerTask can
            // be scheduled only once, so a second call throws IllegalStateException, which is
            // logged, and the first period stays in force.
            timer.schedule(task, 2000L, pingInterval * 1000);
        } catch (Exception e) {
            AppLog.debug(TAG, "scheduleBehaviourTime :" + e.getMessage());
        }
    }


    /**
     * Activity onPause时，调用
     */
    public void onPause() {
        // Stops counting, then closes the foreground stretch with onGameTimeEnd(1). The stretch is
        // not closed when verification is on, limits are off and the user is verified.
        AppLog.debug(TAG, "onPause");
        setShouldCountTime(false);

        if (isLimitBeforeLoginOpen()){
            onGameTimeEnd(1);
        }else if (isVerificationOpen()){
            boolean isVerify = getSP().getBoolean("verify", false);
            if (isVerificationOpen() && !isLimitOpen() && isVerify) {
                return;
            }
            onGameTimeEnd(1);
        }
    }

    /**
     * Activity onResume时，调用
     */
    public void onResume() {
        // Marks the start of a foreground stretch that onGameTimeEnd later measures.
        startTime = System.currentTimeMillis();
        setShouldCountTime(true);
    }

    /**
     *  游戏登录后调用
     *
     */
    public void saveVerifyStateAndAge(final int age) {
        // Call after a game login, passing the age the game verified. It returns early for either
        // of the two channel names checked here.
        AppLog.debug(TAG, "saveVerifyStateAndAge: " + age);
        if (mChannelName.equals("huawei") || mChannelName.equals("huaweisingle")) {
            return;
        }
        // Flags and preferences are set immediately from the given age, before the server confirms
        // it.
        setData(false, age >= 18);

        SharedPreferences.Editor edit = getSP().edit();
        edit.putInt("age", age);
        edit.putBoolean("verify", true);
        edit.apply();

        Initialization.thirdVerificationInfo(age);
        Initialization.setThirdVerificationResultListener(new ThirdVerificationResultListener() {
            @Override
            public void onSuccess(String data) {
                AppLog.debug(TAG, "setThirdVerificationResultListener: ");
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Event 190 carries the caller's age, not the age in the server result.
                    jsonObject.putOpt("age", age);
                    sendEventId(190, jsonObject.toString());

                    JSONObject ageObj = new JSONObject(data);
                    // The callback receives the server JSON with age replaced by the caller's
                    // value.
                    ageObj.put("age", age);

                    // Cleared so parseUsercenterJson does not open the minor notice dialog on this
                    // path.
                    mShowBanHao = false;
                    parseUsercenterJson(data);

                    if (mChannelVerificationCallBack != null) {
                        mChannelVerificationCallBack.onSuccess(ageObj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg, int code) {
                AppLog.debug(TAG, "setThirdVerificationResultListener--onFail: " + msg + "--code:" + code);
                if (mChannelVerificationCallBack != null) {
                    mChannelVerificationCallBack.onFail(msg, code);
                }
            }


        });


    }

    /**
     *  使用pi验证激活时，回调该接口
     */
    public void saveVerifyStateAndPi(String pi) {
        // Works like saveVerifyStateAndAge, but the server supplies the age from pi. The event
        // reports the returned age, or 19 when it is absent.
        if (mChannelName.equals("huawei") || mChannelName.equals("huaweisingle")) {
            return;
        }
        Initialization.thirdVerificationPi(pi);
        Initialization.setThirdVerificationResultListener(new ThirdVerificationResultListener() {
            @Override
            public void onSuccess(String data) {
                AppLog.debug(TAG, "setThirdVerificationResultListener: ");
                try {
                    JSONObject ageObj = new JSONObject(data);

                    mShowBanHao = false;
                    parseUsercenterJson(data);

                    if (mChannelVerificationCallBack != null) {
                        mChannelVerificationCallBack.onSuccess(ageObj.toString());
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("age", ageObj.optInt("age", 19));
                    sendEventId(190, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg, int code) {
                AppLog.debug(TAG, "setThirdVerificationResultListener--onFail: " + msg + "--code:" + code);
                if (mChannelVerificationCallBack != null) {
                    mChannelVerificationCallBack.onFail(msg, code);
                }
            }
        });
    }

    /**
     * 清除验证状态
     */
    public void cleanVerifyStateAndAge() {
        AppLog.debug(TAG, "cleanVerifyStateAndAge: ");
        // Returns the user to visitor status locally. Server flags such as verificationOpen and
        // limitOpen stay as stored.
        setData(true, false);
        SharedPreferences.Editor edit = getSP().edit();
        edit.putInt("age", 0);
        edit.putBoolean("verify", false);
        edit.apply();
    }

    /**
     * 游戏播放，调用该接口
     */
    public boolean isShowIDCardView() {
        // Decides whether a limit prompt is due and records time-up flags as a side effect. It
        // returns false until the first parse, so the initial remainingTotal of 0 is never
        // compared.
        if (!mLoadSuccess){
            return false;
        }
        // Limit-before-login mode applies these checks regardless of the verification flags. The
        // other path requires verification to be on and skips the two channel names.
        if (isLimitBeforeLoginOpen()){
            if (TextUtils.isEmpty(mOpenId) || !shouldCountTime) {
                return false;
            }
            SharedPreferences sp = getSP();
            int age = sp.getInt("age", 0);

            RemainingTimeCallback callback = mRemainingTimeCallback;
            if (callback != null) {
                // Remaining seconds are reported only while some remain; for example, 3600 - 3000
                // gives 600.
                if (countedPlayTime < remainingTotal){
                    callback.remainingTime(remainingTotal - countedPlayTime);
                }
            }
            AppLog.debug(TAG, "isShowIDCardView--remainingTime: " + remainingTotal +"  " +countedPlayTime);

            // A minor (age 0 counts as one) who has used the allowance gets a stored time-up flag
            // that matches setData: the child flag for a verified minor, the visitor flag for an
            // unverified user.
            if (countedPlayTime >= remainingTotal && age < 18) {
                if (!isAdults && !isVisitor) {
                    getSP().edit().putBoolean("childHasGameTime", true).apply();
                }
                if (isVisitor && !isAdults) {
                    getSP().edit().putBoolean("visitorHasGameTime", true).apply();
                }
                return true;
            }

            //获取当前设备时间
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINESE);
            String newDeviceTime = format.format(new Date());
            String[] split = newDeviceTime.split("-");
            int hour = Integer.parseInt(split[3]);
            int min = Integer.parseInt(split[4]);

            boolean isVerify = sp.getBoolean("verify", false);
            boolean visitorTimeUp = sp.getBoolean("visitorHasGameTime", false);
            boolean childTimeUp = sp.getBoolean("childHasGameTime", false);

            if (isVerify) {
                if (age < 18) {
                    if (childTimeUp) {
                        return true;
                    }
                    int nowSec = hour * 60 * 60 + min * 60;
                    AppLog.debug(TAG, "nowSec1:" + nowSec + "  " + underageEndTimeSec + "  " + underageStartTimeSec);
                    int i = getNowServiceCurrent();
                    // Play is blocked outside the window, which is inclusive at both ends to the
                    // minute. With 72000 to 75600, 21:00 (75600) passes and 21:01 (75660) is
                    // blocked.
                    if (i < underageStartTimeSec || i > underageEndTimeSec) {
                        AppLog.debug(TAG, "未成年人" + (underageEndTimeSec / 3600) + "点-" + (underageStartTimeSec / 3600) + "点不能游戏");
                        return true;
                    }
                }
            } else if (visitorTimeUp) {
                return true;
            }
            return false;
        }
        // Without limit_before_login, every check below requires verification to be on.
        if (!isVerificationOpen()){
            return false;
        }
        if (mChannelName.equals("huawei") || mChannelName.equals("huaweisingle")) {
            return false;
        }

        if (TextUtils.isEmpty(mOpenId)) {
            return false;
        }
        if (!shouldCountTime) {
            return false;
        }
        SharedPreferences sp = getSP();

        int age = sp.getInt("age", 0);

        RemainingTimeCallback callback = mRemainingTimeCallback;
        if (callback != null) {
            if (countedPlayTime < remainingTotal){
                callback.remainingTime(remainingTotal - countedPlayTime);
            }
        }
        AppLog.debug(TAG, "isShowIDCardView--remainingTime: " + remainingTotal +"  " +countedPlayTime);

        if (countedPlayTime >= remainingTotal && age < 18) {
            if (!isAdults && !isVisitor) {

                getSP().edit().putBoolean("childHasGameTime", true).apply();
            }
            if (isVisitor && !isAdults) {

                getSP().edit().putBoolean("visitorHasGameTime", true).apply();
            }
            return true;
        }

        //获取当前设备时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINESE);
        String newDeviceTime = format.format(new Date());
        String[] split = newDeviceTime.split("-");
        int hour = Integer.parseInt(split[3]);
        int min = Integer.parseInt(split[4]);


        boolean isVerify = sp.getBoolean("verify", false);
        boolean visitorTimeUp = sp.getBoolean("visitorHasGameTime", false);
        boolean childTimeUp = sp.getBoolean("childHasGameTime", false);

        // With verification on and limits off, verified users are never blocked, and visitors are
        // blocked only after their time-up flag is set.
        if (isVerificationOpen() && !isLimitOpen() && isVerify) {
            return false;
        }
        //游客
        if (isVerificationOpen() && !isLimitOpen() && !isVerify && visitorTimeUp){
            return true;
        }
        //未成年用户
        if (isVerificationOpen() && isLimitOpen()){
            if (isVerify) {
                if (age < 18) {
                    if (childTimeUp) {
                        return true;
                    }
                    int nowSec = hour * 60 * 60 + min * 60;
                    AppLog.debug(TAG, "nowSec:" + nowSec + "  " + underageEndTimeSec + "  " + underageStartTimeSec);
                    int i = getNowServiceCurrent();
                    if (i < underageStartTimeSec || i > underageEndTimeSec) {
                        AppLog.debug(TAG, "未成年人" + (underageEndTimeSec / 3600) + "点-" + (underageStartTimeSec / 3600) + "点不能游戏");
                        return true;
                    }
                }
            } else if (visitorTimeUp) {
                return true;
            }
        }

        return false;
    }

    //按服务器时间计算当天已过的秒数
    private int getNowServiceCurrent(){
        // Adds the elapsed time since boot to the stored offset, which gives server epoch seconds;
        // changing the device wall clock after the parse does not move this value. The result is
        // hour and minute in the default time zone, in seconds, so 20:30:45 gives 73800.
        long currentTimeMillis = SystemClock.elapsedRealtime();
        long currentTimeSecond = currentTimeMillis / 1000;

        long newServiceSec = currentTimeSecond + mCurrentTimeSecond;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
        String newServiceTime = format.format(new Date(newServiceSec * 1000));
        String[] split = newServiceTime.split("-");
        int hour = Integer.parseInt(split[3]);
        int min = Integer.parseInt(split[4]);
        int nowServiceCurrent = hour * 3600 + min * 60;
        AppLog.debug(TAG, "newServiceTime:" + newServiceTime + " nowServiceCurrent: " + nowServiceCurrent);
        return nowServiceCurrent;

    }

    /**
     * These getters read preferences written by parseUsercenterJson, againLoadRealMsg or the
     * public setters; every flag defaults to false.
     */
    public boolean isVerificationOpen() {
        return getSP().getBoolean("verificationOpen", false);
    }
    public boolean isLimitBeforeLoginOpen() {
        return getSP().getBoolean("limit_before_login", false);
    }
    private boolean isLimitOpen() {
        return getSP().getBoolean("limitOpen", false);
    }
    private boolean isVerify() {
        return getSP().getBoolean("verify", false);
    }


    /**
     * 显示认证提示框
     */
    public void startVerifyIDCardView() {
        // Does nothing when the channel verifies on its own. The channel path is reached through
        // showVerifyView instead.
        if (!isGotoChannelVerify()) {
            getInstance().showBradedexIDCardView();
        }
    }
    //游戏中显示倒计时
    public void showRemainTimeView(int minutes) {
        // Shows the remaining-minutes notice. Unverified users get the real-name prompt with a
        // single-button flag of false; verified users get a reminder. The span offsets are fixed
        // character positions in these strings.
        if (isLimitBeforeLoginOpen()){
            if (!isVerify()) {
                SpannableString verify = new SpannableString("体验时间剩余 " + minutes + " 分钟，请实名后再进行游戏。");
                verify.setSpan(new ForegroundColorSpan(Color.RED), 8, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                startActivity(-1, -1, "稍后操作", "前往实名", "账号提示", verify, false, "前往实名");
                return;
            }
            SpannableString gametime = new SpannableString("今日游戏时间剩余 " + minutes + " 分钟，请注意合理安排时间。");
            gametime.setSpan(new ForegroundColorSpan(Color.RED), 6, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            startActivity(-1, -1, "稍后操作", "前往实名", "账号提示", gametime, true, "确认");
        }else if(isVerificationOpen()){
            if (isVerificationOpen() && !isLimitOpen() && !isVerify()) {
                SpannableString verify = new SpannableString("体验时间剩余 " + minutes + " 分钟，请实名后再进行游戏。");
                verify.setSpan(new ForegroundColorSpan(Color.RED), 8, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                startActivity(-1, -1, "稍后操作", "前往实名", "账号提示", verify.toString(), false, "前往实名");
                return;
            }
            if (isVerify()) {
                SpannableString gametime = new SpannableString("今日游戏时间剩余 " + minutes + " 分钟，请注意合理安排时间。");
                gametime.setSpan(new ForegroundColorSpan(Color.RED), 6, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                startActivity(-1, -1, "稍后操作", "前往实名", "账号提示", gametime, true, "确认");
            } else {
                SpannableString verify = new SpannableString("体验时间剩余 " + minutes + " 分钟，请实名后再进行游戏。");
                verify.setSpan(new ForegroundColorSpan(Color.RED), 8, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                startActivity(-1, -1, "稍后操作", "前往实名", "账号提示", verify, false, "前往实名");
            }
        }
    }

    //    3.验证回调接口
    private VerificationResultListener verificationResultListener = new VerificationResultListener() {
        @Override
        public void onSuccess(String s) {
            setRealMsgUpdate(s);
        }

        @Override
        public void onFail(String msg, int code) {
            AppLog.debug(TAG, "验证失败:  " + msg + "  " + code);
            setData(true, false);

            if (LimitDialog.title.equals("防沉迷提示")){
                startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", "体验时间结束，请前往实名认证。", true, "前往实名");
            }else if (LimitDialog.title.equals("无法充值")){
                setLimitMoney(1003, 0);
            }

            if (mVerificationResultCallBack != null) {
                mVerificationResultCallBack.onFail(msg, code);
            }
        }
    };
    /**
     * Applies a fresh verification result. It updates the remaining time, may show the bind or
     * success prompt, sends event 190 with the age (7 when absent), then reparses the same JSON
     * with the notice dialog suppressed and forwards the result to the callback.
     */
    public void setRealMsgUpdate(String s){
        try {
            JSONObject jsonObject = new JSONObject(s);
            remainingTotalPing = jsonObject.optInt("remaining_second_1", 3600);
            remainingTotal = jsonObject.optInt("remaining_second_2", 3600);
            int state = jsonObject.optInt("verify_state", -1);
            boolean notUsercenter = jsonObject.optBoolean("not_user_center", false);
            String single = ConfigManager.getInstance().getString("single");
            String is_hide = ConfigManager.getInstance().getString("hide_logo");
            // The bind prompt needs account type 1, config single set to "2", hide_logo not "1",
            // verifyState other than 1 and not_user_center true. Without the first three
            // conditions, the last two alone show the success prompt.
            if (accountType == 1 && single.equals("2") && !"1".equals(is_hide) && state != 1 && notUsercenter) {
                startActivity(-1, -1, "取消", "前往绑定", "账号提示", "当前模式无法保障账号安全，容易丢失数据，请前往绑定账号。", false, "前往实名");
            }else if (state != 1 && notUsercenter){
                startActivity(-1, -1, "取消", "前往实名", "前往实名", "实名认证成功", true, "进入游戏");
            }

            int age = jsonObject.optInt("age", 7);
            JSONObject ageObj = new JSONObject();
            ageObj.putOpt("age", age);
            sendEventId(190, ageObj.toString());

            mShowBanHao = false;

            //保证数据统一解析
            parseUsercenterJson(s);

            if (mVerificationResultCallBack != null) {
                mVerificationResultCallBack.onSuccess(jsonObject.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // 4.1 展示提示弹窗
    public void showTipView() {
        // Checks and shows in one call; the periodic task in scheduleTimeStart uses the same pair.
        boolean showIdCardView = isShowIDCardView();
        if (showIdCardView) {
            showIDCardView();
        }
    }

    //专门给渠道调用的Jinke实名弹框入口
    public void showBradedexIDCardView() {
        // Verified users see nothing. Everyone else gets RealNameActivity started from the init
        // activity, which must already be set.
        final boolean isVerify = getSP().getBoolean("verify", false);
        AppLog.debug(TAG, "showBradedexIDCardView:  " + isVerify);
        //如果没有实名再进行提示
        if (!isVerify) {
            Activity at = mActivity;
            Activity currentActivity = RealNameActivity.currentActivity;

            Intent intent = new Intent(at, RealNameActivity.class);
            at.startActivity(intent);
        }
    }

    private void showVerifyView() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Event 189 with reason 0 is sent before routing, whichever verification path follows.
            jsonObject.putOpt("reason", 0);
            sendEventId(189, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A channel with its flag set goes to channelVerifyInterface, and only an error is logged
        // when none is registered; other channels get RealNameActivity.
        if (isGotoChannelVerify()) {
            ChannelVerifyInterface verifyInterface = getInstance().getChannelVerifyInterface();
            if (verifyInterface != null) {
                verifyInterface.channelVerify();
            } else {
                AppLog.error(TAG, "请设置回调 showVerifyView setChannelVerifyInterface");
            }
        } else {
            getInstance().showBradedexIDCardView();
        }
    }

    // 4.2 展示实名窗口
    public void showIDCardView() {

        // Uses the same two modes as isShowIDCardView and shows the prompt for the state that
        // method recorded; in both modes nothing happens while counting is off.
        if (isLimitBeforeLoginOpen() && shouldCountTime) {

            SharedPreferences sp = getSP();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINESE);
            String newDeviceTime = format.format(new Date());
            String[] split = newDeviceTime.split("-");
            int hour = Integer.parseInt(split[3]);
            int min = Integer.parseInt(split[4]);


            int age = sp.getInt("age", 0); //年龄
            boolean isVerify = sp.getBoolean("verify", false);
            boolean visitorTimeUp = sp.getBoolean("visitorHasGameTime", false);
            boolean childTimeUp = sp.getBoolean("childHasGameTime", false);
            AppLog.debug(TAG, "showIDCardView 1: " + isVerify + " " + age + " " + visitorTimeUp + " " + childTimeUp);
            // For a verified minor, a time-up flag shows the window notice and sends event 188
            // with the stored period as reason (1 when absent). Otherwise the server-time window
            // is checked.
            if (isVerify && age < 18) {
                //用户本身二次限制，没有游戏时长时
                if (childTimeUp) {
                    startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("age", age);
                        jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                        jsonObject.putOpt("reason", sp.getInt("limitPeriodDay", 1));
                        sendEventId(188, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Turning counting off also stops the periodic check and the ping task from
                    // acting again until onResume or the next parse.
                    setShouldCountTime(false);
                    return;
                } else {
                    int nowServiceCurrent = getNowServiceCurrent();
                    if (nowServiceCurrent < underageStartTimeSec || nowServiceCurrent > underageEndTimeSec) {
                        // Splits the seconds bounds for the log: 72000 gives 20 h 0 min and 75600
                        // gives 21 h 0 min.
                        int hourMin = (underageStartTimeSec/3600);
                        int minMin = underageStartTimeSec%3600/60;
                        int hourMax = underageEndTimeSec/3600;
                        int minMax = underageEndTimeSec%3600/60;
                        AppLog.debug(TAG, "未成年人" + hourMin + "点:"+ minMin +"分---" + hourMax + "点:"+ minMax +"分不能游戏");
                        startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("age", age);
                            jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                            jsonObject.putOpt("reason", 0);
                            sendEventId(188, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setShouldCountTime(false);
                        return;
                    }
                }
            } else if (!isVerify && visitorTimeUp) {
                //游客体验时间结束
                visitorTimeEnd();
            }


        } else if (isVerificationOpen() && shouldCountTime
                && !mChannelName.equals("huawei") && !mChannelName.equals("huaweisingle")) {

            SharedPreferences sp = getSP();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINESE);
            String newDeviceTime = format.format(new Date());
            String[] split = newDeviceTime.split("-");
            int hour = Integer.parseInt(split[3]);
            int min = Integer.parseInt(split[4]);


            int age = sp.getInt("age", 0); //年龄
            boolean isVerify = sp.getBoolean("verify", false);
            boolean visitorTimeUp = sp.getBoolean("visitorHasGameTime", false);
            boolean childTimeUp = sp.getBoolean("childHasGameTime", false);
            AppLog.debug(TAG, "showIDCardView: " + isVerify + " " + age + " " + visitorTimeUp + " " + childTimeUp);
            //后台开启实名，关闭防沉迷，已实名
            if (isVerificationOpen() && !isLimitOpen() && isVerify) {
                return;
            }
            //后台开启实名，关闭防沉迷，未实名
            if (isVerificationOpen() && !isLimitOpen() && !isVerify){
                // With limits off and the user unverified there is no time check; the verification
                // prompt opens directly.
                showVerifyView();
                return;
            }
            // With both flags on, a verified minor is checked exactly as in the limit-before-login
            // branch; visitors are stopped only when their time-up flag is set.
            if (isVerificationOpen() && isLimitOpen() && isVerify && age < 18) {
                //用户本身二次限制，没有游戏时长时
                if (childTimeUp) {
                    startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("age", age);
                        jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                        jsonObject.putOpt("reason", sp.getInt("limitPeriodDay", 1));
                        sendEventId(188, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setShouldCountTime(false);
                    return;
                } else {
                    int nowServiceCurrent = getNowServiceCurrent();
                    if (nowServiceCurrent < underageStartTimeSec || nowServiceCurrent > underageEndTimeSec) {
                        int hourMin = (underageStartTimeSec/3600);
                        int minMin = underageStartTimeSec%3600/60;
                        int hourMax = underageEndTimeSec/3600;
                        int minMax = underageEndTimeSec%3600/60;
                        AppLog.debug(TAG, "未成年人" + hourMin + "点:"+ minMin +"分---" + hourMax + "点:"+ minMax +"分不能游戏");
                        startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("age", age);
                            jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                            jsonObject.putOpt("reason", 0);
                            sendEventId(188, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setShouldCountTime(false);
                    }
                }
            } else if (isLimitOpen() && !isVerify && visitorTimeUp) {
                //游客体验时间结束
                visitorTimeEndConfig();
            }
        }
    }

    /**
     * Blocks a minor when today is not a holiday or the server time is outside the window: it
     * shows the window notice, sends event 188 and stops counting. It returns true when blocked.
     * minute reaches only the log.
     */
    public boolean setHuaweiDuration(int minute) {//8-18岁的弹框提示

        if (!shouldCountTime) {
            return false;
        }
        AppLog.debug(TAG, "华为时长：" + minute + "---未成年总时长:" + ((VerifyLimitHelper.enabled ? holidayTime : childTime) * 60 ));
        if (!VerifyLimitHelper.enabled) {
            AppLog.debug(TAG, "非节假日");
            startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("age", "17");
                // Reads the cached sp field, which getSP has filled by the time counting can be
                // on.
                jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                jsonObject.putOpt("reason", 0);
                sendEventId(188, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setShouldCountTime(false);
            return true;
        }

        //获取当前设备时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINESE);
        String newDeviceTime = format.format(new Date());
        String[] split = newDeviceTime.split("-");
        int hour = Integer.parseInt(split[3]);
        int min = Integer.parseInt(split[4]);


        // The window bounds are read once so the log and the test use the same values.
        Integer mstartDefault = underageStartTimeSec;
        Integer mEndtDefault = underageEndTimeSec;
        AppLog.debug(TAG, "nowDeviceSec:" + newDeviceTime + " mstartDefault:" + mstartDefault + "  mEndtDefault:" + mEndtDefault);
        int i = getNowServiceCurrent();
        if (i < mstartDefault || i > mEndtDefault) {
            AppLog.debug(TAG, "未成年人" + (mEndtDefault/3600) + "点" + "-" + (mstartDefault/3600) + "点不能游戏");

            startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("age", "17");
                jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                jsonObject.putOpt("reason", 0);
                sendEventId(188, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setShouldCountTime(false);
            return true;
        } else {
            return false;
        }


    }

    //节假日规则
    public boolean setHuaweiDurationConfig(int minute) {//8-18岁的弹框提示
        // Unlike setHuaweiDuration, this returns false early unless limit_before_login is on, or
        // verification and limits are both on.
        if (!isLimitBeforeLoginOpen() && (!isVerificationOpen() || !isLimitOpen())) {
            return false;
        }
        if (!shouldCountTime) {
            return false;
        }
        if (!VerifyLimitHelper.enabled) {
            AppLog.debug(TAG, "非节假日");
            startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("age", "17");
                jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                jsonObject.putOpt("reason", 0);
                sendEventId(188, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setShouldCountTime(false);
            return true;
        }

        //获取当前设备时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINESE);
        String newDeviceTime = format.format(new Date());
        String[] split = newDeviceTime.split("-");
        int hour = Integer.parseInt(split[3]);
        int min = Integer.parseInt(split[4]);


        Integer mstartDefault = underageStartTimeSec;
        Integer mEndtDefault = underageEndTimeSec;

        // Local-clock seconds, used only in the log line below.
        int locationTIme = hour * 3600 + min * 60;

        AppLog.debug(TAG, "locationTIme:" + locationTIme + "  " + mstartDefault + "  " + mEndtDefault);
        int i = getNowServiceCurrent();
        if (i < mstartDefault || i > mEndtDefault) {
            AppLog.debug(TAG, "未成年人" + (mEndtDefault/3600) + "点" + "-" + (mstartDefault/3600) + "点不能游戏");

            startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", String.format("未成年用户，仅允许在周五、周六、周日及节假日 %s -  %s 进行游戏。", mStartTimeSec, mEndTimeSec), true, "知道了");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("age", "17");
                jsonObject.putOpt("session_duration", sp.getInt("limitPeriodTime", -1));
                jsonObject.putOpt("reason", 0);
                sendEventId(188, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setShouldCountTime(false);
            return true;
        } else {
            return false;
        }


    }

    //是否走渠道实名，默认没有走
    private boolean isGotoChannelVerify() {
        // Reads the flag that init wrote from channelList; it is false when init never stored one.
        boolean isChannelVerfy = getInstance().getSP().getBoolean("isChannelVerfy", false);
        AppLog.error(TAG, "是否走渠道实名 " + isChannelVerfy);
        return isChannelVerfy;
    }



    /**
     * 5.1设定内部标志
     *
     * @param isVisitor 是否访客用户
     * @param isAdults  是否18以上
     */
    public void setData(boolean isVisitor, boolean isAdults) {
        this.isVisitor = isVisitor;
        this.isAdults = isAdults;
    }
    /**
     * 监听剩余在线时长回调
     */
    public void setRemainingTimeCallback(RemainingTimeCallback remainingTimeCallback) {
        this.mRemainingTimeCallback = remainingTimeCallback;
    }
    /**
     * 监听实名回调
     */
    public void setVerificationResultCallBack(VerificationResultCallBack verificationResultCallBack) {
        this.mVerificationResultCallBack = verificationResultCallBack;
    }
    /**
     * 监听渠道登录后返回的实名信息
     */
    public void setChannelVerificationCallBack(ChannelVerificationCallBack mChannelVerificationCallBack) {
        this.mChannelVerificationCallBack = mChannelVerificationCallBack;
    }
    /**
     * 开启debug，log打印
     */
    public void setDebug(boolean debug) {
        // Switches AppLog output for the whole process, not just this instance.
        AppLog.enabled = debug;
    }

    public void setIsVerificationOpen(boolean isVerificationOpen,boolean isLimitOpen) {
        // Lets the game override the server flags locally; the next parse overwrites both values.
        getSP().edit().putBoolean("verificationOpen", isVerificationOpen).putBoolean("limitOpen",isLimitOpen).apply();
    }
    /**
     * 设置防沉迷配置开关--是否在登录时进行防沉迷检查
     */
    public void setIsLimitLoginOpen(boolean isLimitLoginOpen) {
        // Local override of limit_before_login; the next parse overwrites it.
        getSP().edit().putBoolean("limit_before_login", isLimitLoginOpen).apply();
    }

    public void setLoaderListener(LoaderIsVerifyListener loaderListener) {
        // Listener told once per login by parseUsercenterJson, with the verification-open and
        // verified flags.
        this.loaderIsVerifyListener = loaderListener;
    }

    // 5.设置充值
    public void setLimitMoneyListener(LimitMoneyListener limitMoneyListener) {
        this.limitMoneyListener = limitMoneyListener;
    }

    public void setLimitMoney(int code, int canChargeMoney) {
        AppLog.debug(TAG, "setLimitMoney");
        // Does nothing without a listener. Otherwise it passes {code, canChargeMoney} as JSON,
        // with -1 as the first argument.
        if (limitMoneyListener == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt("code", code);
            obj.putOpt("canChargeMoney", canChargeMoney);
            limitMoneyListener.limitMoney(-1, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLimitBeforeLoginListener(OnLimitBeforeLoginListener listener) {
        this.mOnLimitBeforeLoginListener = listener;
    }

    public OnLimitBeforeLoginListener getLimitTimeListener() {
        return mOnLimitBeforeLoginListener;
    }

    public void setChannelVerifyInterface(ChannelVerifyInterface channelVerifyInterface) {
        this.channelVerifyInterface = channelVerifyInterface;
    }

    public ChannelVerifyInterface getChannelVerifyInterface() {
        return channelVerifyInterface;
    }

    public int getAccountType() {
        return accountType;
    }

    public SharedPreferences getSP() {
        // Lazily opens the private "limit" preferences through mActivity. Calling this before init
        // throws because mActivity is null.
        if (sp == null) {
            sp = mActivity.getSharedPreferences("limit", Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * 3.1 设置游戏时间停止
     *
     * @param visitorOrChild 为1时不回调剩余时长
     */
    public void onGameTimeEnd(int visitorOrChild) {
        // Measures the foreground stretch since startTime. When startTime is still 0, usedTime
        // equals endTime/1000, so the stretch is skipped; stretches of 2 s or less are also
        // ignored.
        long endTime = System.currentTimeMillis();
        int usedTime = (int) ((endTime - startTime) / 1000);

        //startTime 未初始化时不统计
        if (usedTime > 2 && usedTime != endTime / 1000) {
            updateTodayGameTime(usedTime, visitorOrChild);
        }
        // Restarting the stretch here keeps the next call from counting the same time again.
        startTime = System.currentTimeMillis();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 3.2更新今日游戏时间
     */
    private void updateTodayGameTime(int usedTimeSec, int visitorOrChild) {
        // Needs an account and a limit list, and returns early for adults. For minors it reports
        // the remaining seconds unless visitorOrChild is 1, the value onPause passes.
        if (!TextUtils.isEmpty(mOpenId) && gameTimeLimitList != null) {
            SharedPreferences sp = getSP();
            int age = sp.getInt("age", 0); //年龄
            if (age >= 18) {
                AppLog.debug(TAG, "isShowIDCardView:age >=18 ");
                return;
            }

            RemainingTimeCallback callback = mRemainingTimeCallback;
            if (callback != null && visitorOrChild != 1) {
                if (countedPlayTime < remainingTotal){
                    callback.remainingTime(remainingTotal - countedPlayTime);
                }
            }
        }
    }

    /**
     * 4.5设置是否展示实名窗口
     */
    public void setShouldCountTime(boolean shouldCountTime) {
        this.shouldCountTime = shouldCountTime;
    }

    public void onLogout() {
        // Clearing mOpenId stops the ping task and the periodic check. Resetting loaderNotified
        // and the counter prepares the next login's parse, and the dialog and RealNameActivity are
        // closed.
        mOpenId = null;
        loaderNotified = false;
        countedPlayTime = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Activity activity = RealNameActivity.currentActivity;
        if (activity != null){
            activity.finish();
        }
    }


    /**
     * 启动定时器，10秒后开始每30秒检测一次是否需要弹窗
     */
    public void scheduleTimeStart() {
        // Each call adds another repeating job to the shared executor and nothing here cancels
        // one, so it should be called once.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mOpenId)) {
                    if (shouldCountTime) {
                        AppLog.debug(TAG, "scheduleTimeStart");
                        if (getInstance().isShowIDCardView()) {
                            getInstance().showIDCardView();//游戏中，显示实名窗口
                        }
                    }
                }
            }
        }, 10, 30, TimeUnit.SECONDS);

    }


    /**
     * 3.4保存充值金额,用于充值成功回调
     */
    public void updateMonthTotalMoney(int rmbMoney) {
        // After a payment, records charges by minors for later limit checks. In limit-before-login
        // mode this covers any age under 18; otherwise only when verification and limits are on
        // and the channel is not one of the two names.
        if (isLimitBeforeLoginOpen()) {
            int age = getSP().getInt("age", 0);
            if (age < 18) {
                VerifyLimitHelper.saveCharge(rmbMoney, mOpenId);
            }
        }else {
            if (!isVerificationOpen()) {
                return;
            }

            if (mChannelName.equals("huawei") || mChannelName.equals("huaweisingle")) {
                return;
            }
            if (isVerificationOpen() && !isLimitOpen()) {
                return;
            }
            int age = getSP().getInt("age", 0);
            if (isVerificationOpen() && isLimitOpen() && age < 18) {
                VerifyLimitHelper.saveCharge(rmbMoney, mOpenId);

                if ("1".equals(ConfigManager.getInstance().getString("is_open_plate_version"))) {
                     // When is_open_plate_version is "1", the payment is also reported with an
                     // order id made of the current milliseconds followed by a random number below
                     // 9999999.
                     Initialization.addPayRecord(System.currentTimeMillis() + String.valueOf((int)(Math.random() * 9999999)), rmbMoney, "CNY", "123", "we_chat_h5_pay", "goodname", "id", "name");
                }
            }
        }
    }


    /**
     * 3.4充值是否允许
     */
    private boolean isAllowRecharge(int rechargeMoney){

        // Both modes apply the same rules. Unverified users are refused, under-8 users with no
        // recharge entries are refused, minors with a known cap go to VerifyLimitHelper.canCharge,
        // and everyone else is allowed.
        if (isLimitBeforeLoginOpen()){
            AppLog.debug(TAG,"---后台开启实名，开启防沉迷--- ");
            SharedPreferences sp = getSP();
            int age = sp.getInt("age", 0); //年龄
            boolean isVerify = sp.getBoolean("verify", false);
            if (!isVerify) {
                int errorCode = 1003;
                String verify = "无法充值";
                String gotoAuth = "前往实名";

                String videoTip = "未实名模式下无法充值，请前往实名认证";
                if( accountType == 2 || accountType == 4){
                    videoTip = "该账号还未实名认证，无法充值，请前往实名认证。";
                }

                // Code 1003 with amount 0 marks a refused recharge on the dialog; event 189 and
                // event 187 follow.
                startActivity(errorCode, 0, "取消", "前往实名", verify, videoTip, false, gotoAuth);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("reason", 1);
                    sendEventId(189, jsonObject.toString());

                    JSONObject jsonObjectF = new JSONObject();
                    jsonObjectF.putOpt("age", 0);
                    jsonObjectF.putOpt("real_currency_amount", 0);
                    jsonObjectF.putOpt("history_recharge", 0);
                    jsonObjectF.putOpt("reason", 0);
                    sendEventId(187, jsonObjectF.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }else if(age < 8 && gameChargeLimitList.size() == 0 ){
                int errorCode = 1003;
                String verify = "无法充值";
                String videoTip = "按国家规定，未满8周岁的玩家暂时不能充值。";

                startActivity(errorCode, 0, "取消", "前往实名", verify, videoTip, true, "确认");

                try {
                    JSONObject jsonObjectF = new JSONObject();
                    jsonObjectF.putOpt("age", age);
                    jsonObjectF.putOpt("real_currency_amount", rechargeMoney);
                    jsonObjectF.putOpt("history_recharge", 0);
                    jsonObjectF.putOpt("reason", 0);

                    sendEventId(187, jsonObjectF.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return  false;
            }else if (age >= 0 && age < 18){//充值检测
                // Without a cap (-1), a minor falls through to the final true.
                if (maxSingleAmount != -1) {
                    // The callback shows the limit dialog with code 1002 when its code is 0. The
                    // charge is allowed exactly when canCharge returns a negative number.
                    int canCharge = VerifyLimitHelper.canCharge(maxSingleAmount, rechargeMoney, gameChargeLimitList, new CanChargeMoneyCallback() {
                        @Override
                        public void canChargeMoney(int code, int canChargeMoney, int recentDay, int recentMaxMoney, int historyTotalMoney) {
                            AppLog.debug(TAG, "---code: " + code + " --允许充值额：" + canChargeMoney + " --周期天： " + recentDay + " --周期允许总额： " + recentMaxMoney + " --历史已充值额: " + historyTotalMoney);
                            if (code == 0) {
                                if (gameChargeLimitList.size() == 1) {
                                    // A single entry with period 0 and limit 0 means no recharge
                                    // at all, and it is shown as the under-8 refusal.
                                    if (recentDay == 0 && recentMaxMoney == 0) {//配置的周期限额为0时禁止充值
                                        int periodDay = gameChargeLimitList.get(0).periodDay;
                                        int limit = gameChargeLimitList.get(0).limit;
                                        if (periodDay == 0 && limit == 0){
                                            int errorCode = 1003;
                                            String verify = "无法充值";
                                            String videoTip = "按国家规定，未满8周岁的玩家暂时不能充值。";

                                            startActivity(errorCode, 0, "取消", "前往实名", verify, videoTip, true, "确认");
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.putOpt("age", age);
                                                jsonObject.putOpt("real_currency_amount", rechargeMoney);
                                                jsonObject.putOpt("history_recharge", 0);
                                                jsonObject.putOpt("reason", 0);
                                                sendEventId(187, jsonObject.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return ;
                                        }
                                    }
                                }

                                AppLog.debug(TAG, "---canChargeMoney--- ");

                                //未返回周期时，取配置中最后一项
                                if (gameChargeLimitList.size() > 0 && recentDay == 0 && recentMaxMoney == 0) {
                                    for (LimitEntry limitEntry : gameChargeLimitList) {
                                        recentDay = limitEntry.periodDay;
                                        recentMaxMoney = limitEntry.limit;
                                    }
                                }

                                if (age >= 8 && age < 16) {
                                    // Amounts are divided by 100 for display, so a cap of 5000
                                    // shows as 50.
                                    startActivity(1002, canChargeMoney, "取消", "前往实名", "无法充值", String.format("超过限额，8周岁以上未满16周岁的用户，每次充值不得超过 %s 元，%s 天累计充值不得超过 %s 元。", maxSingleAmount / 100, recentDay, recentMaxMoney / 100), true, "确认");
                                } else if (age >= 16 && age < 18) {
                                    startActivity(1002, canChargeMoney, "取消", "前往实名", "无法充值", String.format("超过限额，16周岁以上未满18周岁的用户，每次充值不得超过 %s 元，%s 天累计充值不得超过 %s 元。", maxSingleAmount / 100, recentDay, recentMaxMoney / 100), true, "确认");
                                } else {
                                    startActivity(1002, canChargeMoney, "取消", "前往实名", "无法充值", String.format("超过限额，%s 周岁的用户，每次充值不得超过 %s 元，%s 天累计充值不得超过 %s 元。", age, maxSingleAmount / 100, recentDay, recentMaxMoney / 100), true, "确认");

                                }

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.putOpt("age", age);
                                    jsonObject.putOpt("real_currency_amount", rechargeMoney);
                                    jsonObject.putOpt("history_recharge", historyTotalMoney);
                                    jsonObject.putOpt("reason", recentDay);
                                    sendEventId(187, jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                    return canCharge < 0;
                }
            }
        }else {
            // Without limit_before_login, the charge is allowed when verification is off, when the
            // channel is one of the two names, or when limits are off.
            if (!isVerificationOpen()) {
                AppLog.debug(TAG,"---后台已关闭实名-- ");
                return  true;
            }

            if (mChannelName.equals("huawei") || mChannelName.equals("huaweisingle")) {
                return  true;
            }

            if (isVerificationOpen() && !isLimitOpen()) {
                AppLog.debug(TAG,"---后台开启实名，关闭防沉迷--- ");
                return  true;
            }

            if (isVerificationOpen() && isLimitOpen()){
                AppLog.debug(TAG,"---后台开启实名，开启防沉迷--- ");
                SharedPreferences sp = getSP();
                int age = sp.getInt("age", 0); //年龄
                boolean isVerify = sp.getBoolean("verify", false);
                if (!isVerify) {
                    int errorCode = 1003;
                    String verify = "无法充值";
                    String gotoAuth = "前往实名";

                    String videoTip = "未实名模式下无法充值，请前往实名认证";
                    if( accountType == 2 || accountType == 4){
                        videoTip = "该账号还未实名认证，无法充值，请前往实名认证。";
                    }

                    startActivity(errorCode, 0, "取消", "前往实名", verify, videoTip, false, gotoAuth);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("reason", 1);
                        sendEventId(189, jsonObject.toString());

                        JSONObject jsonObjectF = new JSONObject();
                        jsonObjectF.putOpt("age", 0);
                        jsonObjectF.putOpt("real_currency_amount", 0);
                        jsonObjectF.putOpt("history_recharge", 0);
                        jsonObjectF.putOpt("reason", 0);
                        sendEventId(187, jsonObjectF.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return false;
                }else if(age < 8 && gameChargeLimitList.size() == 0 ){
                    int errorCode = 1003;
                    String verify = "无法充值";
                    String videoTip = "按国家规定，未满8周岁的玩家暂时不能充值。";

                    startActivity(errorCode, 0, "取消", "前往实名", verify, videoTip, true, "确认");

                    try {
                        JSONObject jsonObjectF = new JSONObject();
                        jsonObjectF.putOpt("age", age);
                        jsonObjectF.putOpt("real_currency_amount", rechargeMoney);
                        jsonObjectF.putOpt("history_recharge", 0);
                        jsonObjectF.putOpt("reason", 0);

                        sendEventId(187, jsonObjectF.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return  false;
                }else if (age >= 0 && age < 18){//充值检测
                    if (maxSingleAmount != -1) {


                        // Same check and dialogs as in the limit-before-login branch.
                        int canCharge = VerifyLimitHelper.canCharge(maxSingleAmount, rechargeMoney, gameChargeLimitList, new CanChargeMoneyCallback() {
                            @Override
                            public void canChargeMoney(int code, int canChargeMoney, int recentDay, int recentMaxMoney, int historyTotalMoney) {
                                AppLog.debug(TAG, "---code: " + code + " --允许充值额：" + canChargeMoney + " --周期天： " + recentDay + " --周期允许总额： " + recentMaxMoney + " --历史已充值额: " + historyTotalMoney);
                                if (code == 0) {
                                    if (gameChargeLimitList.size() == 1) {
                                        if (recentDay == 0 && recentMaxMoney == 0) {//配置的周期限额为0时禁止充值
                                            int periodDay = gameChargeLimitList.get(0).periodDay;
                                            int limit = gameChargeLimitList.get(0).limit;
                                            if (periodDay == 0 && limit == 0){
                                                int errorCode = 1003;
                                                String verify = "无法充值";
                                                String videoTip = "按国家规定，未满8周岁的玩家暂时不能充值。";
                                                startActivity(errorCode, 0, "取消", "前往实名", verify, videoTip, true, "确认");
                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.putOpt("age", age);
                                                    jsonObject.putOpt("real_currency_amount", rechargeMoney);
                                                    jsonObject.putOpt("history_recharge", 0);
                                                    jsonObject.putOpt("reason", 0);

                                                    sendEventId(187, jsonObject.toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                return ;
                                            }
                                        }
                                    }

                                    AppLog.debug(TAG, "---canChargeMoney--- ");

                                    //未返回周期时，取配置中最后一项
                                    if (gameChargeLimitList.size() > 0 && recentDay == 0 && recentMaxMoney == 0) {
                                        for (LimitEntry limitEntry : gameChargeLimitList) {
                                            recentDay = limitEntry.periodDay;
                                            recentMaxMoney = limitEntry.limit;
                                        }
                                    }

                                    if (age >= 8 && age < 16) {
                                        startActivity(1002, canChargeMoney, "取消", "前往实名", "无法充值", String.format("超过限额，8周岁以上未满16周岁的用户，每次充值不得超过 %s 元，%s 天累计充值不得超过 %s 元。", maxSingleAmount / 100, recentDay, recentMaxMoney / 100), true, "确认");
                                    } else if (age >= 16 && age < 18) {
                                        startActivity(1002, canChargeMoney, "取消", "前往实名", "无法充值", String.format("超过限额，16周岁以上未满18周岁的用户，每次充值不得超过 %s 元，%s 天累计充值不得超过 %s 元。", maxSingleAmount / 100, recentDay, recentMaxMoney / 100), true, "确认");
                                    } else {
                                        startActivity(1002, canChargeMoney, "取消", "前往实名", "无法充值", String.format("超过限额，%s 周岁的用户，每次充值不得超过 %s 元，%s 天累计充值不得超过 %s 元。", age, maxSingleAmount / 100, recentDay, recentMaxMoney / 100), true, "确认");

                                    }

                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.putOpt("age", age);
                                        jsonObject.putOpt("real_currency_amount", rechargeMoney);
                                        jsonObject.putOpt("history_recharge", historyTotalMoney);
                                        jsonObject.putOpt("reason", recentDay);

                                        sendEventId(187, jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }});
                        return canCharge < 0;
                    }
                }
            }
        }

        return  true;
    }

    public void showAgainTipsActivity() {
        // Reopens the last prompt according to the static LimitDialog.title: the trial-over notice
        // again, or a 1003 refusal sent to the money listener.
        if (LimitDialog.title.equals("防沉迷提示")) {
            startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", "体验时间结束，请前往实名认证。", true, "前往实名");
        } else if (LimitDialog.title.equals("无法充值")) {
            setLimitMoney(1003, 0);
        }
    }

    public void showVisitorView(String tip) {
        // Visitor notice with the caller's text, or a default text when tip is null or empty.
        startActivity(-1, -1, "取消", "前往实名", "防沉迷提示",
                TextUtils.isEmpty(tip) ? "根据国家法律法规，您的账号未实名，请退出游戏重新登录账号进行实名。" : tip,
                true, "退出游戏");
    }

    //显示未成年人限制说明弹窗
    public void startActivity() {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "startActivity--dialogBanHao: " + String.valueOf(dialogBanHao));
                    // Closes the limit dialog first so that only the notice shows. The notice
                    // dialog is created once, reused afterwards, and always gets the same fixed
                    // text.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (dialogBanHao == null) {
                        dialogBanHao = new BanHaoDialog(mActivity, 0);
                    }
                    if (dialogBanHao.isShowing()) {
                        dialogBanHao.dismiss();
                    }
                    if (!dialogBanHao.isShowing()) {
                        BanHaoDialog banHaoDialog = dialogBanHao;
                        banHaoDialog.titleView.setText("温馨提示");
                        banHaoDialog.contentView.setText("\u7531\u4e8e\u60a8\u662f\u672a\u6210\u5e74\u7528\u6237\uff0c\u6839\u636e\u56fd\u5bb6\u65b0\u95fb\u51fa\u7248\u7f72\u53d1\u5e03\u7684\u300a\u5173\u4e8e\u672a\u6210\u5e74\u4eba\u6c89\u8ff7\u7f51\u7edc\u6e38\u620f\u7684\u901a\u77e5\u300b,\u5bf9\u60a8\u6709\u4ee5\u4e0b\u9650\u5236:\n\u6e38\u620f\u767b\u5f55\n1\u3001\u4ec5\u53ef\u5728\u5468\u4e94\u3001\u5468\u516d\u3001\u5468\u65e5\u548c\u6cd5\u5b9a\u8282\u5047\u65e5\u6bcf\u65e520\u65f6\u81f321\u65f6\u767b\u5f55\u6e38\u620f\uff0c\u5355\u65e5\u6e38\u620f\u65f6\u957f\u6700\u591a1\u5c0f\u65f6\u3002\n\u6e38\u620f\u5145\u503c\n1\u3001\u672a\u6ee18\u5468\u5c81\u7684\u7528\u6237\u4e0d\u5f97\u63d0\u4f9b\u6e38\u620f\u5145\u503c\u670d\u52a1\u3002\n2\u30018\u5468\u5c81\u4ee5\u4e0a\u672a\u6ee116\u5468\u5c81\u7684\u7528\u6237,\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u5f97\u8d85\u8fc750\u5143\u4eba\u6c11\u5e01,\u6bcf\u6708\u5145\u503c\u91d1\u989d\u7d2f\u8ba1\u4e0d\u5f97\u8d85\u8fc7200\u5143\u4eba\u6c11\u5e01\u3002\n3\u300116\u5468\u5c81\u4ee5\u4e0a\u672a\u6ee118\u5468\u5c81\u7684\u7528\u6237,\u5355\u6b21\u5145\u503c\u91d1\u989d\u4e0d\u5f97\u8d85\u8fc7100\u5143\u4eba\u6c11\u5e01\uff0c\u6bcf\u6708\u5145\u503c\u91d1\u989d\u7d2f\u8ba1\u4e0d\u5f97\u8d85\u8fc7400\u5143\u4eba\u6c11\u5e01\u3002");
                        banHaoDialog.confirmButton.setText("确认");
                        banHaoDialog.confirmButton.setVisibility(View.VISIBLE);
                        banHaoDialog.cancelButton.setVisibility(View.GONE);
                        banHaoDialog.show();
                    }
                }
            });
        }
    }

    public void startUserCenter() {
        AppLog.debug(TAG, "LimitUtils--startUserCenter-");
        Initialization.startUserCenter();
    }

    public void visitorTimeEnd() {
        // Ends a visitor's trial. It shows the notice, sends event 189 and then event 188 with
        // visitorTime * 60 = 3600 s and reason 15, and stops counting.
        startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", "体验时间结束，退出游戏或重新登录并实名认证。", true, "知道了");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("reason", 0);
            sendEventId(189, jsonObject.toString());
            JSONObject durationObj = new JSONObject();
            durationObj.putOpt("age", 0);
            durationObj.putOpt("session_duration", visitorTime * 60);
            durationObj.putOpt("reason", 15);
            sendEventId(188, durationObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setShouldCountTime(false);
    }

    public void visitorTimeEndConfig() {
        // Returns only when both flags are off; with either one on, it behaves like
        // visitorTimeEnd.
        if (!isVerificationOpen() && !isLimitOpen()) {
            return;
        }
        startActivity(-1, -1, "取消", "前往实名", "防沉迷提示", "体验时间结束，退出游戏或重新登录并实名认证。", true, "知道了");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("reason", 0);
            sendEventId(189, jsonObject.toString());
            JSONObject durationObj = new JSONObject();
            durationObj.putOpt("age", 0);
            durationObj.putOpt("session_duration", visitorTime * 60);
            durationObj.putOpt("reason", 15);
            sendEventId(188, durationObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setShouldCountTime(false);
    }

    public void sendEventId(int eventId, String ext) {
        AppLog.error(TAG, "sendEventId:" +eventId );
        // Sends the id and the JSON text to Initialization.customizeEvent as a two-element array.
        Initialization.customizeEvent(new Object[]{eventId, ext});
    }

    private void sendEventId(int eventId) {
        AppLog.error(TAG, "sendEventId:" +eventId );
        // Id-only variant: a one-element array.
        Initialization.customizeEvent(new Object[]{eventId});
    }

    public void startActivity(final String title, final String message, final boolean single, final String button) {
        // Four-argument prompt. It reuses the single LimitDialog on the UI thread and dismisses
        // any visible one first, so only one is shown; it does nothing without an activity.
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug(TAG, "startActivity: " + String.valueOf(dialog));
                    if (dialog == null) {
                        dialog = new LimitDialog(mActivity, 0);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (!dialog.isShowing()) {
                        LimitDialog limitDialog = dialog.setTitleText(title);
                        limitDialog.messageView.setText(message);
                        limitDialog.setButtons(button, single).show();
                    }
                }
            });
        }
    }

    /**
     * Also stores code and amount on the dialog, for example 1002 with the allowed amount or 1003
     * with 0, before setting the title and message.
     */
    public void startActivity(final int code, final int amount, final String title, final String message, final boolean single, final String button) {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug(TAG, "startActivity: " + String.valueOf(dialog));
                    if (dialog == null) {
                        dialog = new LimitDialog(mActivity, 0);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (!dialog.isShowing()) {
                        LimitDialog limitDialog = dialog;
                        limitDialog.limitCode = code;
                        limitDialog.canChargeMoney = amount;
                        LimitDialog titled = limitDialog.setTitleText(title);
                        titled.messageView.setText(message);
                        titled.setButtons(button, single).show();
                    }
                }
            });
        }
    }

    /**
     * Full form used by most prompts. It sets both button texts and closes the notice dialog
     * first, so prompts shown through these methods never leave the notice and limit dialogs open
     * together.
     */
    public void startActivity(final int code, final int amount, final String leftText, final String rightText, final String title,
                              final CharSequence message, final boolean single, final String button) {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.debug(TAG, "startActivity: " + String.valueOf(dialog));
                    if (dialogBanHao != null && dialogBanHao.isShowing()) {
                        dialogBanHao.dismiss();
                    }
                    if (dialog == null) {
                        dialog = new LimitDialog(mActivity, 0);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (!dialog.isShowing()) {
                        LimitDialog limitDialog = dialog;
                        limitDialog.limitCode = code;
                        limitDialog.canChargeMoney = amount;
                        limitDialog.cancelText = leftText;
                        limitDialog.primaryButton.setText(leftText);
                        limitDialog.realNameText = rightText;
                        limitDialog.secondaryButton.setText(rightText);
                        LimitDialog titled = limitDialog.setTitleText(title);
                        titled.messageView.setText(message);
                        titled.setButtons(button, single).show();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the game to run channel verification when the isChannelVerfy flag is set;
     * showVerifyView calls it.
     */
    public interface ChannelVerifyInterface {
        public void channelVerify();
    }

}
