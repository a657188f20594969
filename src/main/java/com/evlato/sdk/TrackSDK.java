/*
 * Provides a static facade through which a host app starts the SDK, forwards its activity
 * lifecycle, and calls login, payment, web page and event-tracking features. A singleton instance
 * is created once and registered with EventBus2; login, logout, payment and A/B-test results come
 * back to it as subscriber calls, and it passes them on to the host as android.os.Message objects
 * on mainHandler. The float ball's visibility (mDisplay, sIsHidden) and position (sFloatPoint) are
 * static state shared by the lifecycle callbacks and the login subscribers. init must run before
 * the other static calls, because mainHandler and mHostContext are set only during that setup.
 */
package com.evlato.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quanorix.firebaselib.event.FacebookEvent;
import com.quanorix.firebaselib.login.FacebookLoginer;
import com.quanorix.firebaselib.login.GoogleLoginer;
import com.evlato.sdk.config.ConfigLoader;
import com.evlato.sdk.model.bean.AbTestHolder;
import com.evlato.sdk.model.bean.account.LoginParams;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.eventbus.ThreadMode;
import com.evlato.sdk.floatball.FloatView;
import com.evlato.sdk.floatball.model.FloatPoint;
import com.evlato.sdk.login.ThirdLoginResponder;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.oauth.OAuthManager;
import com.evlato.sdk.oauth.ThirdAccountManager;
import com.evlato.sdk.oauth.pay.PaymentManager;
import com.evlato.sdk.service.RestartAppService;
import com.evlato.sdk.tracker.SdkSettings;
import com.evlato.sdk.tracker.TrackHandler;
import com.evlato.sdk.ui.activity.ThirdUserCenterActivity;
import com.evlato.sdk.ui.activity.UserHelpActivity;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.ReportHelper;
import com.evlato.sdk.utils.JsonHelper;
import com.evlato.sdk.utils.PermissionHelper;
import com.evlato.sdk.utils.NotchHelper;
import com.evlato.sdk.utils.DeviceUtils;
import com.evlato.sdk.utils.SdkChecker;
import com.evlato.sdk.utils.SpHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackSDK {

    /**
     * Bundle key for the result code in the what=305 message that loginThird sends;
     * THIRD_LOGIN_MESSAGE is its text counterpart.
     */
    public final static String THIRD_LOGIN_CODE = "third_login_code";

    public final static String THIRD_LOGIN_MESSAGE = "third_login_message";

    private static TrackSDK sInstance;

    /**
     * Holds the float ball's position across views: removeFloatView copies the live point into it
     * and initFloatView builds each new FloatView from a copy of it, so the ball reappears where
     * it was left.
     */
    private static FloatPoint sFloatPoint = new FloatPoint();

    private static TrackHandler mTrackHandler;

    /**
     * Runs all posted UI work and receives every result Message for the host; it is the handler
     * given to init, or a fresh main-looper handler when init got null.
     */
    private static Handler mainHandler;

    /**
     * Weak, so a destroyed activity can still be collected; set in onActivityCreate and cleared in
     * onActivityDestroy.
     */
    public static WeakReference<Activity> sCurrentActivity;

    private static FacebookLoginer mFacebookLoginer;

    private static GoogleLoginer mGoogleLoginer;

    /**
     * Always an application context, assigned in the constructor, so the static calls here do not
     * keep an activity alive.
     */
    public static Context mHostContext;
    private static Activity mActivity;

    private static FloatView mFloatView;
    /**
     * VISIBLE only between a successful login and logout or activity destroy; resume and restart
     * rebuild the float ball only while it is VISIBLE.
     */
    private static int mDisplay = View.GONE;
    /**
     * Set when the user taps the float ball's close button; while true no float ball is built or
     * shown, until logoutSuccess clears it.
     */
    private static boolean sIsHidden = false;
    /**
     * True when the stored preference "single" equals "1"; it makes showLogin post
     * "doLoginAnonymous" instead of auto-login and keeps the float ball from being built.
     */
    private static boolean SINGLE = false;

    private static boolean LOGIN_SUCCESS = false;

    private static int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public static final String[] requestPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static boolean isJumpPaymentApp = false;

    private TrackSDK(Context application, Handler handler) {
        // When the check fails the constructor returns with nothing set up, yet init still assigns
        // sInstance, so a later init call does not try again.
        if (!SdkChecker.canInit(application)) {
            return;
        }
        SdkSettings.onSdkInit();

        if (application instanceof Application) {
            mHostContext = application;
        } else {
            mHostContext = application.getApplicationContext();
        }
        // A caller-supplied handler matters because all result messages (200, 300, 304 and so on)
        // are sent to it; the default handler only posts work to the main thread.
        if (handler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        } else {
            mainHandler = handler;
        }
        // Setup is posted rather than run inline, so it happens on the handler's thread after init
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    private void prepare() {
        DeviceUtils.init(mHostContext);
        // The config goes to the preferences first: the account manager signs its first
        // requests with the app id and key from there.
        ConfigLoader.load(mHostContext);
        EventBus2.getDefault().register(this);
        mTrackHandler = TrackHandler.getInstance(mHostContext);
        OAuthManager.getInstance(mHostContext);
        PaymentManager.getInstance(mHostContext);//初始化订单模块
        PageTracker.setTrackHandler(mTrackHandler);
        SdkSettings.setTrackHandler(mTrackHandler);

        //单机模式判断
        if (SpHelper.getString(mHostContext, "single").equals("1")) {
            SINGLE = true;
        }

        //阿里云信息
        AliyunReporter.init();
        ReportHelper.init(mHostContext, DeviceUtils.getCountry(), DeviceUtils.getLanguage(), null);
    }

    public static void init(Context application, Handler handler) {
        // Only the first call builds the instance; later calls ignore their context and handler
        // arguments.
        if (sInstance == null) {
            sInstance = new TrackSDK(application, handler);
        }
        LogUtils.i("version 7.1.5");
    }

    /**
     * Posts to mainHandler, so init must have run; the SdkSettings hooks fire even when the
     * activity is null or init did not build an instance, and only the login start is skipped
     * then.
     */
    public static void showLogin(final Activity activity) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkSettings.onShowLogin();
                SdkSettings.onLoginViewShown();
                LogUtils.i("showLogin");
                if (activity == null || sInstance == null) {
                    return;
                }

                startOAuth(activity);


            }
        });

    }

    /**
     * mActivity is kept as a strong reference even before init has built an instance, while
     * sCurrentActivity is set only once sInstance exists.
     */
    public static void onActivityCreate(final Activity activity) {

        mActivity = activity;
        LogUtils.i("onActivityCreate");

        if (activity != null && sInstance != null) {
            sCurrentActivity = new WeakReference<>(activity);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                FacebookEvent.init(activity);
                NotchHelper.init(activity);
                // The loginers are rebuilt on every activity create, so getGoogleLoginer and
                // getFacebookLoginer return null until the first posted run has happened.
                initGoogleFacebook();//google facebook login
            }
        });

    }

    private static void initGoogleFacebook() {

        mGoogleLoginer = new GoogleLoginer();
        mFacebookLoginer = new FacebookLoginer();
        ThirdLoginResponder.register(mHostContext);

    }

    public static GoogleLoginer getGoogleLoginer() {
        return mGoogleLoginer;
    }

    public static FacebookLoginer getFacebookLoginer() {
        return mFacebookLoginer;
    }

    /**
     * Page tracking starts synchronously, but the float ball is rebuilt on the handler because
     * initFloatView creates a view on the current activity.
     */
    public static void onActivityResume() {
        LogUtils.i("onActivityResume");
        if (mActivity != null) {
            PageTracker.onPageStart(mHostContext, mActivity.getClass().getSimpleName());
            SdkSettings.onResume();
            //处于登录界面时 不弹出 悬浮球
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDisplay == View.VISIBLE) {
                        initFloatView();
                    }
                }
            });
        }

    }

    public static void onActivityRestart() {
        LogUtils.i("onActivityRestart");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisplay == View.VISIBLE) {
                    initFloatView();
                }
            }
        });

    }

    /**
     * The float view's point is saved into sFloatPoint here so the next resume rebuilds the ball
     * in the same place.
     */
    public static void onActivityPause() {
        LogUtils.i("onActivityPause");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PageTracker.onPageEnd();
                removeFloatView();
                SdkSettings.onPause();
            }
        });

    }

    public static void onActivityStop() {
        LogUtils.i("onActivityStop");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFloatView();
            }
        });
    }

    /**
     * mDisplay is reset at once, not in the posted run, so a resume that arrives before that run
     * already sees GONE and builds no ball.
     */
    public static void onActivityDestroy() {
        LogUtils.i("onActivityDestroy");
        mDisplay = View.GONE;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFloatView();
                removeActivity();
                sFloatPoint.reset();
                DeviceUtils.release(mHostContext);
                EventBus2.getDefault().unregister(TrackSDK.class);

                OAuthManager.getInstance(mHostContext).reset();
            }
        });

    }

    private static void startOAuth(Activity activity) {
        // In single mode the anonymous login is started only by the event post, and
        // SdkSettings.onLoginStart is not called.
        if (SINGLE) {
            EventBus2.getDefault().post("doLoginAnonymous");
        } else {
            OAuthManager.getInstance(mHostContext).autoLogin(activity);
            SdkSettings.onLoginStart();
        }
        // The network check comes after login has started, so the toast only warns and does not
        // stop the attempt.
        if (!NetworkChecker.getInstance(mHostContext).isConnected()) {
            Toast.makeText(mHostContext, "Network is not Connected", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runtime permissions exist only from API 23 (M); on older devices nothing is requested.
     */
    public static void requestPermissions(final Activity activity) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper.requestPermissions(activity, requestPermissions, Build.VERSION.SDK_INT);
                }

            }
        });
    }

    /**
     * Builds at most one FloatView while mFloatView is null, then applies mDisplay to it; nothing
     * happens in single mode, without a live current activity, or after the user has closed the
     * ball.
     */
    private static void initFloatView() {
        if (!SINGLE) {
            if (sCurrentActivity != null && sCurrentActivity.get() != null && !sIsHidden) {
                if (mFloatView == null) {
                    mFloatView = new FloatView(sCurrentActivity.get(), new FloatPoint(sFloatPoint.x, sFloatPoint.y, sFloatPoint.z));
                    mFloatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 1: 用户中心按钮, 2: 关闭按钮
                            switch (v.getId()) {
                                // The user center opens only when NetworkChecker.checkNetwork
                                // passes.
                                case 1:
                                    if (NetworkChecker.getInstance(mHostContext).checkNetwork()) {
                                        startUserCenter();
                                    }
                                    break;
                                // Hides the ball and sets sIsHidden, which blocks initFloatView
                                // and displayFloatView until logoutSuccess resets it.
                                case 2:
                                    mFloatView.hide();
                                    sIsHidden = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                mFloatView.setDisplay(mDisplay);
            }
        }
    }

    /**
     * initFloatView runs before mDisplay is updated, so a new view first gets the old value and
     * then the new one; after a login, for example, it is built with GONE and then set to VISIBLE.
     */
    private static void displayFloatView(int display) {
        if (sCurrentActivity != null && sCurrentActivity.get() != null && !sIsHidden) {
            initFloatView();
            mDisplay = display;
            if (mFloatView != null) {
                mFloatView.setDisplay(display);
            }
        }
    }

    private static void removeActivity() {
        if (sCurrentActivity != null) {
            sCurrentActivity.clear();
        }
        sCurrentActivity = null;
    }

    /**
     * Only drops the reference after saving the ball's last point, so the next initFloatView
     * builds a new view at that point.
     */
    private static void removeFloatView() {
        if (mFloatView != null) {
            FloatPoint p = mFloatView.getPoint();
            sFloatPoint.update(p.x, p.y, p.z);
            mFloatView = null;
        }
    }

    /**
     * Both overloads change only the stored point; a float view already shown is not moved, and
     * the new point applies from the next view that is built.
     */
    public static void setFloatViewLocation(int position) {
        sFloatPoint.setPosition(position);
    }

    public static void setFloatViewLocation(int x, int y, int touchScope) {
        sFloatPoint.setLocation(x, y, touchScope);
    }

    /**
     * Runs on the main thread after a login: shows the float ball, uploads cached tracking data,
     * sends the account bundle to the host as what=200, fetches the payment archive, opens the
     * user center when getOpenUserCenter returns 1, then checks privacy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(LoginParams loginParams) {
        Log.d("LogUtils", "TrackSDK----loginSuccess");
        LOGIN_SUCCESS = true;
        displayFloatView(View.VISIBLE);
        SdkSettings.onLoginSuccess();
        postLocalDataToServer();
        sendOpenIdToCP(loginParams.getMode(), loginParams.getAccountName(), loginParams.getAccountType(), loginParams.getOpenId(), loginParams.getToken(), loginParams.getUid());

        PaymentManager.getInstance(mHostContext).fetchArchive();

        int isToKefu = loginParams.getOpenUserCenter();
        if (isToKefu == 1) {
            startUserCenter();
        }
        SdkSettings.checkPrivacy();
    }

    /**
     * Hides and drops the float ball, sends what=400 to the host, and clears sIsHidden so that the
     * next login shows the ball again even if the user had closed it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutSuccess() {
        LOGIN_SUCCESS = false;
        displayFloatView(View.GONE);
        sendLogoutMsgToCP();
        removeFloatView();
        sIsHidden = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginFail(LoginParams loginParams) {
        sendErrorMsgToCP(loginParams.getErrorCode(), loginParams.getErrorMessage());
    }

    /**
     * Does nothing while mTrackHandler is null, which holds until prepare has run.
     */
    private void postLocalDataToServer() {
        if (mTrackHandler != null) {
            mTrackHandler.sendLocalData();
            SdkSettings.uploadLocalData(mHostContext);
            SdkSettings.uploadCachedEvents();
            AliyunReporter.uploadLocalLogs();
            AliyunReporter.uploadCachedLogs();
        }
    }

    /**
     * Packs the account fields into a Bundle and sends it as message what=200 on mainHandler.
     */
    private void sendOpenIdToCP(String mode, String accountName, int accountType, String openId, String accessToken, String uidFromServer) {
        if (mainHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("open_id", openId);
            bundle.putString("mode", mode);
            bundle.putString("account_name", accountName);
            bundle.putInt("account_type", accountType);
            bundle.putString("access_token", accessToken);
            String userId = "";
            // user_id is the server uid joined to the account type, e.g. uid "1234" with type 2
            // gives "1234_2"; a null or empty uid gives "".
            if (uidFromServer != null && !uidFromServer.isEmpty()) {
                userId = uidFromServer + "_" + accountType;
            }
            bundle.putString("user_id", userId);

            Message message = new Message();
            message.what = 200;
            message.obj = bundle;
            mainHandler.sendMessage(message);
        }
    }

    private void sendLogoutMsgToCP() {
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(400);
        }
    }

    /**
     * Sends the login error as message what=300 with keys error_code and error_message.
     */
    private void sendErrorMsgToCP(int errorCode, String errorMsg) {
        if (mainHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("error_code", errorCode);
            bundle.putString("error_message", errorMsg);
            Message message = new Message();
            message.what = 300;
            message.obj = bundle;
            mainHandler.sendMessage(message);
        }
    }

    public static Context getHostContext() {
        return mHostContext;
    }

    public static void logout() {
        EventBus2.getDefault().post("logout");

    }

    public static void loginThirdAccount(final String token) {
        Log.d("LogUtils", "TrackSDK--loginThirdAccount");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ThirdAccountManager.getInstance(mHostContext).login(token);
            }
        });
    }

    //第三方账号登陆结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginThird(AbTestHolder loginThirdBus) {
        // Uploads cached data first, then sends the third-party login result to the host as
        // what=305 under THIRD_LOGIN_CODE and THIRD_LOGIN_MESSAGE.
        postLocalDataToServer();
        if (mainHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(THIRD_LOGIN_CODE, loginThirdBus.getCode());
            bundle.putString(THIRD_LOGIN_MESSAGE, loginThirdBus.getMessage());
            Message message = new Message();
            message.what = 305;
            message.obj = bundle;
            mainHandler.sendMessage(message);
        }
    }

    public static void accountAuthEnd() {
        SdkSettings.onAccountAuthEnd();
    }

    public static String getPhoneNotchInfo() {
        return NotchHelper.getNotchInfo(mHostContext);
    }

    public static Map<String, String> getAllData() {
        return DeviceUtils.getAllData();
    }

    public static String getPhoneMessages() {
        String str = "";
        if (DeviceUtils.isInitialized()) {
            str = DeviceUtils.getPhoneMessages();
        } else {
            Log.i("LogUtils", "PhoneInfo no init");
        }
        return str;
    }

    public static void goToWeb(final String url, final int flag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Needs sCurrentActivity to be set, which onActivityCreate does and
                // onActivityDestroy undoes.
                OAuthManager.getInstance(mHostContext).openWebView(sCurrentActivity.get(), url, flag);
            }
        });
    }

    public static void onEvent(int eventType, LinkedList args) {
        Log.i("LogUtils", "onEvent");
        SdkSettings.onEvent(eventType, args);
    }

    /**
     * Falls back to a new main-looper handler, so unlike most calls here this one can be used
     * before init.
     */
    public static void customizeEvent(final LinkedList list) {
        Log.i("LogUtils", "customizeEvent");
        Handler handler = mainHandler;
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("LogUtils", "customizeEvent");
                // Only a two-element list whose first element is an Integer reaches the switch; a
                // two-element list with any other first element is dropped, and a list of any
                // other size goes to SdkSettings.onCustomizeEvent.
                if (list.size() > 0 && list.size() == 2) {
                    Object object1 = list.get(0);
                    Object object2 = list.get(1);
                    if (object1 instanceof Integer) {
                        int eventId = (Integer) object1;
                        Log.i("LogUtils", "customizeEvent--eventId:" + eventId);
                        switch (eventId) {
                            // With a Long second element, event 180 sets the start time in both
                            // SdkSettings and AliyunReporter and then records the event; 181 only
                            // records it; a non-Long value is ignored for both.
                            case 180:
                                if (object2 instanceof Long) {
                                    Long time = (Long) object2;
                                    SdkSettings.setStartTime(time.longValue());
                                    AliyunReporter.setStartTime(time.longValue());
                                    SdkSettings.onTimeEvent(eventId, time.longValue());
                                }
                                break;
                            case 181:
                                if (object2 instanceof Long) {
                                    Long time = (Long) object2;
                                    SdkSettings.onTimeEvent(eventId, time.longValue());
                                }
                                break;
                            // The second element must be a JSON string whose "time" field holds
                            // the timestamp, e.g. {"time":"1700"} records 1700; a JSONException is
                            // logged and the event dropped.
                            case 182:
                                try {
                                    JSONObject jsonObject = new JSONObject((String) object2);
                                    SdkSettings.onTimeEvent(eventId, Long.valueOf(JsonHelper.getString(jsonObject, "time")).longValue());
                                    AliyunReporter.onCustomizeEvent(eventId, (String) object2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                SdkSettings.onCustomizeEvent(list);
                                break;
                        }
                    }
                } else {
                    // Lists whose size is not two are passed through unchanged.
                    SdkSettings.onCustomizeEvent(list);
                }
            }
        });

    }


    public static void initAliyunParameter(String accessKeyId, String accessKeySecret, String projectUrl) {
        AliyunReporter.initParameter(accessKeyId, accessKeySecret, projectUrl);
    }

    public static void sendAliyun(String tag, String raw, String name, String logStore, String dataType) {
        Log.i("LogUtils", "TraceSDK sendAliyun");
        AliyunReporter.send(tag, raw, name, logStore, dataType);
    }

    /**
     * Starts RestartAppService with action "restartApp" and then exits the process right away.
     */
    public static void restartApp() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intents = new Intent(mHostContext, RestartAppService.class);
                intents.setAction("restartApp");
                mHostContext.startService(intents);
                System.exit(0);
            }
        });

    }

    /**
     * goToWeb posts again, so the page opens two handler turns after this subscriber runs, with
     * flag 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void termsServicesWeb() {
        Log.i("LogUtils", "termsServicesWeb");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                goToWeb("https://www.sdk-vendor.example/EULA/", 100);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void privacyPolicyWeb() {
        Log.i("LogUtils", "privacyPolicyWeb");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                goToWeb("https://www.sdk-vendor.example/privacy_policy/", 100);

            }
        });
    }

    /**
     * Starts UserHelpActivity with dialog_id 3, only when a current activity is still alive at
     * subscribe time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHelpView() {
        Log.i("LogUtils", "showHelpView");
        if (sCurrentActivity != null && sCurrentActivity.get() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialog_id", 3);
                    UserHelpActivity.start(sCurrentActivity.get(), bundle);
                }
            });

        }

    }

    /**
     * Same as showHelpView but with dialog_id 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLogoutView() {
        Log.i("LogUtils", "showLogoutView");
        if (sCurrentActivity != null && sCurrentActivity.get() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialog_id", 4);
                    UserHelpActivity.start(sCurrentActivity.get(), bundle);
                }
            });

        }

    }

    /**
     * Sends the caller's bundle as extras of a broadcast with the given action from the
     * application context.
     */
    public static void postBroadcast(final String action, Bundle bundle) {
        Log.i("LogUtils", "TrackSDK--postBroadcast");

        Intent intent = new Intent();
        intent.setAction(action);
        // CP可以把他们自己定义的内容加到bundle中，然后sdk自动将这个bundle通过广播发送给外层应用
        intent.putExtras(bundle);
        // 发送广播
        mHostContext.sendBroadcast(intent);
    }


    //第三方支付
    public static void launchPurchase(final String appKey, final String pid, final String cp_ext, final int canInit,
                                      final String mercId, final int realAmount, final String realCur, final String orderType,
                                      final String extra, final int platform, final int signType, final int version, final String payChannels, final String businessBody) {
        // All fourteen arguments are handed unchanged to PaymentManager.launchPurchase on the
        // handler thread.
        Log.d("LogUtils", "TrackSDK--launchPurchase");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("LogUtils", "third pay");
                PaymentManager.getInstance(mHostContext).launchPurchase(appKey, pid, cp_ext, canInit, mercId, realAmount, realCur, orderType,
                        extra, platform, signType, version, payChannels, businessBody);
            }
        });
    }

    /**
     * Sends the third-party payment choice result to the host as what=306.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectThirdPay(AbTestHolder payThirdBus) {
        if (mainHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("third_pay_code", payThirdBus.getCode());
            bundle.putString("third_pay_message", payThirdBus.getMessage());
            Message message = new Message();
            message.what = 306;
            message.obj = bundle;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Unlike launchPurchase, this and the two query calls go to PaymentManager on the caller's
     * thread.
     */
    public static void commonPayVerify(final String orderId) {
        Log.i("LogUtils", "TrackSDK--commonPayVerify");
        PaymentManager.getInstance(mHostContext).verifyPayment(orderId);
    }

    public static void queryOrder(String orderId, String source) {
        PaymentManager.getInstance(mHostContext).queryOrder(orderId, 0, source);

    }

    public static void querySubscriptionList(String source) {
        PaymentManager.getInstance(mHostContext).querySubscriptionList(source);
    }

    /**
     * Maps the payment result to the host's key names and sends it as what=304; missing int keys
     * read as 0 and a missing message as null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payListener(Bundle bundle) {
        if (mainHandler != null) {
            Bundle bundles = new Bundle();
            bundles.putInt("pay_type", bundle.getInt("KEY_PAY_TYPE"));
            bundles.putInt("pay_code", bundle.getInt("KEY_PAY_CODE"));
            bundles.putString("pay_message", bundle.getString("KEY_MESSAGE"));
            Message message = new Message();
            message.what = 304;
            message.obj = bundles;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * sCurrentActivity and mActivity must both be set, so this is only usable after
     * onActivityCreate.
     */
    public static void startUserCenter() {

        // The billing class named in the config decides the user center. GooglePurchaseManager
        // opens a dialog on the current activity; anything else starts ThirdUserCenterActivity
        // from mActivity.
        String payType = ConfigLoader.getInstance().getValue("lib_billing_reflex_class_name");
        if ("GooglePurchaseManager".equals(payType)) {
            OAuthManager.getInstance(mHostContext).openDialog(sCurrentActivity.get(), 1);

        } else {
            Intent intent = new Intent(mActivity, ThirdUserCenterActivity.class);
            mActivity.startActivity(intent);
        }

    }

    public static void getABTestVersion() {
        Log.d("LogUtils", "TrackSDK--getABTestVersion");
        OAuthManager.getInstance(mHostContext).requestAbTestVersions();
    }

    /**
     * Sends the A/B test result text to the host as what=318 under abtest_version_result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getABTestVersionCallBack(AbTestHolder abTestBus) {
        if (mainHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("abtest_version_result", abTestBus.getMessage());
            Message message = new Message();
            message.what = 318;
            message.obj = bundle;
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Passes KEY_MESSAGE on as subscription_list in message what=321.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeListener(Bundle bundle) {
        if (mainHandler != null) {
            Bundle bundles = new Bundle();
            bundles.putString("subscription_list", bundle.getString("KEY_MESSAGE"));
            Message message = new Message();
            message.what = 321;
            message.obj = bundles;
            mainHandler.sendMessage(message);
        }
    }
}
