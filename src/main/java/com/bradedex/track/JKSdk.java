package com.bradedex.track;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.bradedex.track.Listener.AdConfigLoadListener;
import com.bradedex.track.Listener.AdListener;
import com.bradedex.track.Listener.LoaderListener;
import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.PayListener;
import com.bradedex.track.Listener.VerificationInfoListener;
import com.braletor.ads.Constant;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.engine_common.SdkImpl.AdImpl;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.SdkImpl.AppFlyerImpl;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.listener.IAdConfigLoadListener;
import com.braletor.engine_common.listener.IAdListener;
import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.app.TrackApplication;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

/**
 * The facade the game shell talks to: it starts the bundled SDKs and hands their results back to
 * the game's listeners. The listeners are read when a result arrives.
 */
public class JKSdk {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Application sApp;

    private static LoaderListener sLoaderListener;
    private static AdConfigLoadListener sAdConfigLoadListener;
    private static AdListener sAdListener;
    private static LoginListener sLoginListener;
    private static PayListener sPayListener;
    private static VerificationInfoListener sVerificationInfoListener;

    public static void init() {
        Application app = (Application) TrackApplication.getAppContext();
        if (app == null || app == sApp) {
            return;
        }
        sApp = app;
        TrackSdkConfig.getInstance().init(app);
        AppFlyerImpl.getInstance().init(app);
        TrackSDK.init(app, new Handler(Looper.getMainLooper(), JKSdk::onTrackMessage));
    }

    /** The account SDK's results: 200 login, 300 login failure, 400 logout. */
    private static boolean onTrackMessage(Message msg) {
        LoginListener listener = sLoginListener;
        Bundle bundle = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
        switch (msg.what) {
            case 200:
                JSONObject result = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        // A null string would drop its key, and the game reads each key.
                        result.put(key, value == null ? "" : value);
                    }
                } catch (JSONException e) {
                    return true;
                }
                if (listener != null) {
                    listener.onSuccess(200, result.toString());
                }
                return true;
            case 300:
                if (listener != null) {
                    listener.onFail(bundle.getInt("error_code"), String.valueOf(bundle.getString("error_message")));
                }
                return true;
            case 400:
                if (listener != null) {
                    listener.onLogout(400, "");
                }
                return true;
            default:
                return false;
        }
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        TrackSDK.onActivityCreate(activity);
        // The game sets its loader listener right after this call, so the answer is posted.
        sHandler.post(JKSdk::deliverLoadResult);
    }

    private static void deliverLoadResult() {
        if (sLoaderListener == null) {
            return;
        }
        String appId = TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_ID);
        // TrackSDK is prepared by then: its preparation was posted first, at init.
        if (appId != null && !"null".equals(appId) && DeviceUtils.isInitialized()) {
            sLoaderListener.onSuccess();
        } else {
            sLoaderListener.onFail();
        }
    }

    public static void setLoaderListener(LoaderListener listener) {
        sLoaderListener = listener;
    }

    public static String getConfigKeys() {
        return TrackSdkConfig.getInstance().getConfigKeys();
    }

    public static String getPhoneMessages() {
        return TrackSDK.getPhoneMessages();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        EventBus.getInstance().fireEvent(-9, new ActivityResult(requestCode, resultCode, data));
    }

    public static void onPause(Activity activity) {
        TrackSDK.onActivityPause();
    }

    public static void onResume(Activity activity) {
        TrackSDK.onActivityResume();
    }

    public static void onDestroy(Activity activity) {
        AdImpl.getInstance().recycle();
        TrackSDK.onActivityDestroy();
    }

    public static void onRestart(Activity activity) {
        TrackSDK.onActivityRestart();
    }

    public static void onStop(Activity activity) {
        TrackSDK.onActivityStop();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
    }

    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public static void setAdConfigLoadListener(AdConfigLoadListener listener) {
        sAdConfigLoadListener = listener;
    }

    public static void initAd(Activity activity, String serverId) {
        // AdImpl names its parameters (appKey, retry, timeout), but it hands them to AdManager as
        // (server id, app id, platform id).
        int appId = Integer.parseInt(TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_ID));
        int platformId = Integer.parseInt(TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID));
        onMain(() -> AdImpl.getInstance().initAd(activity, serverId, appId, platformId, new IAdConfigLoadListener() {
            @Override
            public void onSuccess(String config) {
                if (sAdConfigLoadListener != null) {
                    sAdConfigLoadListener.onSuccess(config);
                }
            }

            @Override
            public void onFail(String msg) {
                if (sAdConfigLoadListener != null) {
                    sAdConfigLoadListener.onFail(msg);
                }
            }
        }));
    }

    /** Runs the ad call on the main thread, where the adapters set up and add their views. */
    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }

    public static void setAdListener(AdListener listener) {
        sAdListener = listener;
        AdImpl.getInstance().setAdListener(new IAdListener() {
            @Override
            public void loadSuccess(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.loadSuccess(adValue(map, Constant.AD_TYRE, ""));
                }
            }

            @Override
            public void loadFail(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.loadFail(adValue(map, Constant.AD_ERROR_MSG, ""));
                }
            }

            @Override
            public void showSuccess(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.showSuccess(adValue(map, Constant.AD_TYRE, ""), adValue(map, Constant.AD_VIEW_DATA, ""));
                }
            }

            @Override
            public void showFail(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.showFail(adValue(map, Constant.AD_ERROR_MSG, ""));
                }
            }

            @Override
            public void adClosed(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.adClosed(adValue(map, Constant.AD_TYRE, ""),
                            map != null && Boolean.TRUE.equals(map.get(Constant.IS_COMPLETE)));
                }
            }

            @Override
            public void adClicked(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.adClicked(adValue(map, Constant.AD_TYRE, ""));
                }
            }

            @Override
            public void showComplete(Map<Object, Object> map) {
                // Only rewarded video completes; its adapter may send the map without ad_type.
                if (sAdListener != null) {
                    sAdListener.showComplete(adValue(map, Constant.AD_TYRE, AdImpl.REWARD));
                }
            }
        });
    }

    /** The map's value as text, or the fallback when the map or the value is missing. */
    private static String adValue(Map<Object, Object> map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    public static void fetchRewardAd(String posId, String channelId) {
        onMain(() -> AdImpl.getInstance().fetchRewardAd(posId, channelId));
    }

    public static void showBannerAd(Activity activity, int position, String posId) {
        onMain(() -> AdImpl.getInstance().showBannerAd(activity, position, posId));
    }

    public static void showBannerAd(Activity activity, int x, int y, String posId) {
        onMain(() -> AdImpl.getInstance().showBannerAd(activity, x, y, posId));
    }

    public static void showPrivacyAgreement(String content) {
        if (content != null && (content.startsWith("http://") || content.startsWith("https://"))) {
            TrackSDK.goToWeb(content, 100);
        } else {
            EventBus2.getDefault().postTag("privacyPolicyWeb");
        }
    }

    public static void setLoginListener(LoginListener listener) {
        sLoginListener = listener;
    }

    public static void showLogin(Activity activity) {
        TrackSDK.showLogin(activity);
    }

    public static void logout() {
        TrackSDK.logout();
    }

    public static void setPayListener(PayListener listener) {
        sPayListener = listener;
    }

    public static void launchPay(String iapId, String cpOrderId, String extParams, int amount, String currency,
                                 int serverId, String roleId, String openId, String roleName, int roleCreateTime,
                                 int roleLevel, int vipLevel, String goodsName) {
    }

    public static void customizeEvent(int eventId, String json) {
        AppFlyerImpl.getInstance().custom(String.valueOf(eventId), json);
        TrackSDK.customizeEvent(new LinkedList<>(Arrays.asList(eventId, trackPayload(eventId, json))));
    }

    /** The timing events 180 and 181 take their "time" as a Long; the others take the JSON. */
    private static Object trackPayload(int eventId, String json) {
        if (eventId == 180 || eventId == 181) {
            try {
                return new JSONObject(json).getLong("time");
            } catch (JSONException e) {
                return json;
            }
        }
        return json;
    }

    public static void showTipView() {
    }

    public static void getVerificationInfo() {
    }

    public static void setVerificationInfoListener(VerificationInfoListener listener) {
        sVerificationInfoListener = listener;
    }

    public static boolean isShowIDCardView() {
        return false;
    }

    public static void showIDCardView() {
    }
}
