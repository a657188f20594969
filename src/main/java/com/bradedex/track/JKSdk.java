package com.bradedex.track;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.bradedex.track.Listener.AdConfigLoadListener;
import com.bradedex.track.Listener.AdListener;
import com.bradedex.track.Listener.LoaderListener;
import com.bradedex.track.Listener.LoginListener;
import com.bradedex.track.Listener.PayListener;
import com.bradedex.track.Listener.VerificationInfoListener;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.evlato.sdk.app.TrackApplication;
import com.ixtenix.talkingfriends.bradedex.LimitUtils;
import com.ixtenix.talkingfriends.bradedex.listener.IsVerificationCallBack;
import com.quanorix.Initialization;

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
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Initialization.init(activity);
        LimitUtils.getInstance().init(activity, String.valueOf(TrackSdkConfig.getInstance().get(TrackSdkConfig.STORE_NAME)));
        // The game sets its loader listener right after this call, so the answer is posted.
        sHandler.post(JKSdk::deliverLoadResult);
    }

    private static void deliverLoadResult() {
        if (sLoaderListener == null) {
            return;
        }
        String appId = TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_ID);
        if (appId != null && !"null".equals(appId)) {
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
        return "";
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        EventBus.getInstance().fireEvent(-9, new ActivityResult(requestCode, resultCode, data));
    }

    public static void onPause(Activity activity) {
        LimitUtils.getInstance().onPause();
    }

    public static void onResume(Activity activity) {
        LimitUtils.getInstance().onResume();
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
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
    }

    public static void setAdListener(AdListener listener) {
        sAdListener = listener;
    }

    public static void fetchRewardAd(String posId, String channelId) {
    }

    public static void showBannerAd(Activity activity, int position, String posId) {
    }

    public static void showBannerAd(Activity activity, int x, int y, String posId) {
    }

    public static void showPrivacyAgreement(String content) {
    }

    public static void setLoginListener(LoginListener listener) {
        sLoginListener = listener;
    }

    public static void showLogin(Activity activity) {
    }

    public static void logout() {
    }

    public static void setPayListener(PayListener listener) {
        sPayListener = listener;
    }

    public static void launchPay(String iapId, String cpOrderId, String extParams, int amount, String currency,
                                 int serverId, String roleId, String openId, String roleName, int roleCreateTime,
                                 int roleLevel, int vipLevel, String goodsName) {
    }

    public static void customizeEvent(int eventId, String json) {
    }

    public static void showTipView() {
        LimitUtils.getInstance().showTipView();
    }

    public static void getVerificationInfo() {
        LimitUtils.getInstance().getVerificationInfo(new IsVerificationCallBack() {
            @Override
            public void onSuccess(String json) {
                VerificationInfoListener listener = sVerificationInfoListener;
                if (listener != null) {
                    listener.onVerificationResult(json);
                }
            }

            @Override
            public void onFail(String msg, int code) {
                // The game has no failure path for this query.
            }
        });
    }

    public static void setVerificationInfoListener(VerificationInfoListener listener) {
        sVerificationInfoListener = listener;
    }

    public static boolean isShowIDCardView() {
        return LimitUtils.getInstance().isShowIDCardView();
    }

    public static void showIDCardView() {
        LimitUtils.getInstance().showIDCardView();
    }
}
