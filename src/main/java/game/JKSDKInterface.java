/*
 * Adapts the JKSdk API to SDKInterface. It forwards activity callbacks using the activity stored
 * in onActivityCreate, turns SDK results into SDKManager calls, and pushes ad events to the game's
 * JavaScript through ConchJNI.RunJS. Init must run before the loader succeeds, because onSuccess
 * writes into mValues, which Init creates. SetListeners registers the loader, login and pay
 * listeners once. InitAd registers the ad-config listener and, 100 ms later, the ad listener. A
 * successful login starts a main-thread handler that shows a tip every 60 s and, after a logout,
 * finishes the activity and exits the process.
 */
package game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradedex.track.JKSdk;
import com.bradedex.track.Listener.AdConfigLoadListener;
import com.bradedex.track.Listener.AdListener;
import com.bradedex.track.Listener.LoaderListener;
import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.PayListener;
import com.bradedex.track.Listener.VerificationInfoListener;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class JKSDKInterface implements SDKInterface {

    public static final String AD_BANNER = "banner";
    public static final String AD_INTERSTITIAL = "interstitial";
    public static final String AD_REWARD = "reward";
    private static final String TAG = "JKSDKInterface";
    /**
     * A main-looper handler used only to delay SetAdListeners by 100 ms.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by StartTimeLimit, so it stays null until the first login callback. onLogout
     * and onActivityDestroy check it for null before use.
     */
    private Handler mLimitHandler;
    /**
     * Guards SetListeners so that repeated calls do not register the listeners again.
     */
    private boolean listenerSet = false;
    /**
     * Created in Init, filled by the loader's onSuccess, and returned by GetValues. It is null
     * before Init.
     */
    private JSONObject mValues;
    private String mAppId;
    private String mPlatform;
    private String mChannel;
    private String mDistributor;
    /**
     * Set only by a login success that parses. It is passed to launchPay as the payer id and stays
     * null if no login has parsed.
     */
    private String mOpenId;
    /**
     * Set in onActivityCreate. Every lifecycle forward, Login, InitAd and the exit message depend
     * on it, so onActivityCreate has to come first.
     */
    private Activity mMainActivity;

    @Override
    public JSONObject GetValues() {
        // Returns the same object the loader fills, so a caller keeps seeing values added after
        // the call.
        return mValues;
    }

    static void _log(String str) {
        if (Config.IsDebug) {
            Log.d("wym", "wym---" + str);
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        _log("onActivityCreate");
        mMainActivity = activity;
        JKSdk.init();
        // JKSdk.init runs before JKSdk.onCreate receives the activity and saved state.
        JKSdk.onCreate(activity, savedInstanceState);
        _log("JKSdk.onCreate");
    }

    @Override
    public void SetListeners() {
        if (listenerSet) {
            return;
        }
        listenerSet = true;
        JKSdk.setLoaderListener(new LoaderListener() {

            @Override
            public void onSuccess() {
                _log("LoaderListener.onSuccess");
                // Ids come from the config keys as strings and are stored in mValues as ints; for
                // example "12" becomes 12. A JSONException stops filling at the failing key. Both
                // catches fall through to OnLoadResult(0), so success is still reported with
                // partial values.
                try {
                    String configKeys = JKSdk.getConfigKeys();
                    JSONObject jsonConfigKeys = new JSONObject(configKeys);
                    // This is the host app's own versionCode, stored under aar_version.
                    int aarVersion = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionCode;
                    mAppId = jsonConfigKeys.getString("app_id");
                    mPlatform = jsonConfigKeys.getString("platform_id");
                    mChannel = jsonConfigKeys.getString("channel_id");
                    mDistributor = jsonConfigKeys.getString("distributor_id");
                    mValues.put("app_id", Integer.parseInt(mAppId));
                    mValues.put("channel_id", Integer.parseInt(mChannel));
                    mValues.put("platform_id", Integer.parseInt(mPlatform));
                    mValues.put("distributor_id", Integer.parseInt(mDistributor));
                    mValues.put("aar_version", aarVersion);
                    JSONObject json = new JSONObject(JKSdk.getPhoneMessages());
                    mValues.put("phoneMessages", json);
                    // Fields from the phone messages also set the static SDKManager.versionCode
                    // and language.
                    SDKManager.versionCode = json.getString("android_version_name");
                    SDKManager.language = json.getString("language");
                    // Combines the model name reported by JKSdk with fields from android.os.Build.
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("MODEL", json.getString("device_name"));
                    deviceInfo.put("BRAND", Build.BRAND);
                    deviceInfo.put("DEVICE", Build.DEVICE);
                    deviceInfo.put("MANUFACTURER", Build.MANUFACTURER);
                    deviceInfo.put("ID", Build.ID);
                    deviceInfo.put("VERSION_NAME", json.getString("android_version_name"));
                    mValues.put("deviceInfo", deviceInfo);
                    _log("deviceInfo=" + deviceInfo.toString());
                    // Only the value "test" adds debug=true and calls SetDebugEnable. Any other
                    // value leaves the debug key out.
                    String jkpacktype = jsonConfigKeys.getString("jkpacktype");
                    if (jkpacktype.equals("test")) {
                        mValues.put("debug", true);
                        _log("SetDebugEnable");
                        SDKManager.SetDebugEnable();
                    }
                    _log("JKSdk.getConfigKeys()=" + configKeys);
                    _log("SDK_VERSION=" + json.getString("android_version_name"));
                    _log("Language=" + SDKManager.language);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                }

                // The result code is 0 for success here and 1 in onFail.
                SDKManager.OnLoadResult(0);
            }

            @Override
            public void onFail() {
                SDKManager.OnLoadResult(1);
                _log("LoaderListener.onFail");
            }
        });
        AddListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JKSdk.onActivityResult(mMainActivity, requestCode, resultCode, data);
    }

    @Override
    public void onActivityPause() {
        JKSdk.onPause(mMainActivity);
    }

    @Override
    public void onActivityResume() {
        JKSdk.onResume(mMainActivity);
    }

    @Override
    public void onActivityDestroy() {
        JKSdk.onDestroy(mMainActivity);
        // Removing all messages stops the 60 s tip loop and any pending exit message after the
        // activity is destroyed.
        if (mLimitHandler != null) mLimitHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityRestart() {
        JKSdk.onRestart(mMainActivity);
    }

    @Override
    public void onActivityStop() {
        JKSdk.onStop(mMainActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        JKSdk.onRequestPermissionsResult(mMainActivity, requestCode, permissions, grantResults);
    }

    @Override
    public void Init(Context applicationContext) {
        mValues = new JSONObject();
        _log("Init");
    }

    @Override
    public void InitAd() {
        JKSdk.setAdConfigLoadListener(new AdConfigLoadListener() {
            @Override
            public void onSuccess(String config) {
                _log("AdConfigLoadListener.OnSuccess:" + config);
                // config is placed into the script unquoted, so it is evaluated as a JavaScript
                // expression. A JSON object string arrives as an object argument.
                ConchJNI.RunJS("window.JKAndroidAd.adConfigSuccess(" + config + ")");
            }

            @Override
            public void onFail(String msg) {
                // On failure SDKManager.InitAd() is called before the script is notified.
                SDKManager.InitAd();
                _log("AdConfigLoadListener.onFail:" + msg);
                ConchJNI.RunJS("window.JKAndroidAd.adConfigFail(" + msg + ")");
            }
        });
        //初始化广告配置项
        JKSdk.initAd(mMainActivity, "1");

        // The ad listener is registered on the main thread 100 ms after initAd, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SetAdListeners();
                _log("延时100毫秒调用JKSdk.setAdListener");
            }
        }, 100);
        _log("InitAd");
    }

    /**
     * Maps each ad event to a method of window.JKAndroidAd. Messages from showFail and loadFail go
     * through JSONObject.quote, while adType values are wrapped in single quotes.
     */
    private void SetAdListeners() {
        JKSdk.setAdListener(new AdListener() {

            @Override
            public void showSuccess(String adType, String adViewConfig) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("adType", adType);
                    result.put("adViewConfig", adViewConfig);
                    // After a show succeeds, a reward ad is fetched using the position and channel
                    // ids that JSBridge.setRewardAd stored in SDKManager.
                    JKSdk.fetchRewardAd(SDKManager.rewardAdPosId, SDKManager.rewardAdChannelId);
                    ConchJNI.RunJS("window.JKAndroidAd.adShowSuccess(" + result.toString() + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void showFail(String showMessage) {
                ConchJNI.RunJS("window.JKAndroidAd.adShowFail(" + JSONObject.quote(showMessage) + ")");
            }

            @Override
            public void adClosed(String adType, boolean isComplete) {
                try {
                    // Type and completion flag are sent together as one JSON object, for example
                    // {"adType":"reward","isComplete":true}.
                    JSONObject result = new JSONObject();
                    result.put("adType", adType);
                    result.put("isComplete", isComplete);
                    ConchJNI.RunJS("window.JKAndroidAd.adClosed(" + result.toString() + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void adClicked(String adType) {
                ConchJNI.RunJS("window.JKAndroidAd.adClicked('" + adType + "')");
            }

            @Override
            public void loadSuccess(String adType) {
                _log("JAVA adLoadSuccess=" + adType);
                ConchJNI.RunJS("window.JKAndroidAd.adLoadSuccess('" + adType + "')");
            }

            @Override
            public void loadFail(String msg) {
                _log("JAVA adLoadFail=" + msg);
                ConchJNI.RunJS("window.JKAndroidAd.adLoadFail(" + JSONObject.quote(msg) + ")");
            }

            @Override
            public void showComplete(String adType) {
                ConchJNI.RunJS("window.JKAndroidAd.adShowComplete('" + adType + "')");
            }

        });
    }

    private void AddListeners() {
        JKSdk.setLoginListener(new LoginListener() {

            @Override
            public void onSuccess(int statusId, String message) {
                _log("login result" + message);
                try {
                    JSONObject res = new JSONObject(message);
                    mOpenId = res.getString("open_id");

                    int accountType = res.getInt("account_type");
                    String accessToken = res.getString("access_token");
                    _log("getABTestVersion");
                    // The ABTest value is passed as an empty string. A JSONException above skips
                    // this result, but StartTimeLimit below still runs.
                    forceOnLoginSuccess(accountType, mOpenId, accessToken, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StartTimeLimit();
            }

            @Override
            public void onFail(int code, String message) {
                // A failed login is still reported through OnLoginResult, with account type 0 and
                // empty open_id and token.
                forceOnLoginSuccess(0, "", "", "");
            }

            @Override
            public void onLogout(int code, String message) {
                SDKManager.OnLogoutResult(null);
                // The exit message is only scheduled if a login has already created the handler.
                // It fires 1 s after the logout is reported.
                if (mLimitHandler != null) {
                    // message 2 is handled by mLimitHandler: close the game
                    mLimitHandler.sendEmptyMessageDelayed(2, 1000L);
                }
            }

        });
        // Success, fail and cancel forward their own code to OnPayResult. Processing is only
        // logged.
        JKSdk.setPayListener(new PayListener() {
            @Override
            public void onSuccess(int code, String message) {
                SDKManager.OnPayResult(code, message);
                _log("onSuccess->" + code + "->" + message);
            }

            @Override
            public void onFail(int code, String message) {
                SDKManager.OnPayResult(code, message);
                _log("onFail->" + code + "->" + message);
            }

            @Override
            public void onCancel(int code, String message) {
                SDKManager.OnPayResult(code, message);
                _log("onCancel->" + code + "->" + message);
            }

            @Override
            public void onProcessing(int code, String message) {
                _log("onProcessing->" + code + "->" + message);
            }
        });
    }

    /**
     * Builds the login payload with open_id copied into origin_open_id. A JSONException is printed
     * and the payload is still sent with whatever keys were set.
     */
    private void forceOnLoginSuccess(int accountType, String openId, String token, String abtest) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("open_id", openId);
            jsonData.put("origin_open_id", openId);
            jsonData.put("access_token", token);
            jsonData.put("account_type", accountType);
            jsonData.put("abTest", abtest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKManager.OnLoginResult(jsonData);
    }

    @Override
    public void Login() {
        JKSdk.showLogin(mMainActivity);
    }

    @Override
    public void Logout() {
        JKSdk.logout();
    }

    /**
     * Reads orderInfo, roleInfo and extParams from the request. Any missing key throws
     * JSONException, which is printed, and launchPay is not called.
     */
    @Override
    public void Pay(JSONObject json) {
        try {
            JSONObject orderInfo = json.getJSONObject("orderInfo");
            JSONObject roleInfo = json.getJSONObject("roleInfo");
            JSONObject extParams = json.getJSONObject("extParams");
            // iap_id is read as an int and turned into a string, so 1001 becomes "1001".
            String iapID = orderInfo.getInt("iap_id") + "";                //商品id
            String cpOrderId = orderInfo.getString("cp_order_id");
            String goodName = orderInfo.getString("goods_name");            //商品名称
            int amount = orderInfo.getInt("amount");
            String roleName = roleInfo.getString("role_name");
            int roleCTime = roleInfo.getInt("role_create_time");
            int serverId = roleInfo.getInt("server_id");
            int roleVip = roleInfo.getInt("vip_level");
            int roleLevel = roleInfo.getInt("role_level");
            String roleID = roleInfo.getString("role_id");
            // extParams is passed as its JSON text. The currency is fixed as CNY, and the payer is
            // mOpenId from the last parsed login.
            JKSdk.launchPay(iapID, cpOrderId, extParams.toString(), amount, "CNY", serverId, roleID, mOpenId, roleName, roleCTime, roleLevel, roleVip, goodName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Report(JSONObject values) {
        try {
            // Needs an int event_id and a customizeEvent object. The object is sent to JKSdk as
            // JSON text.
            JSONObject datas = values.getJSONObject("customizeEvent");
            String eventDataJsonStr = datas.toString();
            JKSdk.customizeEvent(values.getInt("event_id"), eventDataJsonStr);
            _log("事件上报" + values.getInt("event_id") + ":" + eventDataJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void StartTimeLimit() {
        // Only the first call builds the handler, starts the tip timer and registers the
        // verification listener. Later calls do nothing.
        if (mLimitHandler == null) {
            mLimitHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Message 1 shows the tip. Message 2, sent by onLogout, finishes the activity
                    // and ends the process.
                    if (msg.what == 1) {
                        JKSdk.showTipView();
                        // Message 1 shows the tip and reschedules itself every 60 s until the
                        // activity is destroyed.
                        mLimitHandler.sendEmptyMessageDelayed(1, 1000L * 60);
                    } else if (msg.what == 2) {
                        mMainActivity.finish();
                        System.exit(0);
                    }
                }
            };
            // The first tip comes 1000L * 60 = 60000 ms after login, and the loop in handleMessage
            // repeats it at that interval.
            mLimitHandler.sendEmptyMessageDelayed(1, 1000L * 60);

            // getVerificationInfo is called before setVerificationInfoListener is registered.
            JKSdk.getVerificationInfo();
            JKSdk.setVerificationInfoListener(new VerificationInfoListener() {
                @Override
                public void onVerificationResult(String params) {
                    _log(params);
                    try {
                        JSONObject jsonParams = new JSONObject(params);
                        boolean verified = jsonParams.getBoolean("verified");
                        // An unverified result shows the tip at once, without waiting for the 60 s
                        // timer.
                        if (!verified) {
                            JKSdk.showTipView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean isShowIDCardView() {
        return JKSdk.isShowIDCardView();
    }

    @Override
    public void showIDCardView() {
        JKSdk.showIDCardView();
    }

}
