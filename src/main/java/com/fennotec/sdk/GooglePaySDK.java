/*
 * A lazily created singleton that games call for Google Play purchases; its synchronized methods
 * forward to GooglePayManager and GooglePayUtil. init must run before launchPurchase or
 * consumeHistoryPurchases, because it loads SdkConfig, reads phone info and builds the network and
 * billing clients those calls use. Purchase results reach the caller only through the listener
 * passed to setPayListener. That listener is stored statically in GooglePayUtil.
 */
package com.fennotec.sdk;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.evlato.sdk.utils.PermissionHelper;
import com.fennotec.sdk.bean.User;
import com.fennotec.sdk.config.SdkConfig;
import com.fennotec.sdk.googlepay.GooglePayManager;
import com.fennotec.sdk.googlepay.GooglePayUtil;
import com.fennotec.sdk.googlepay.GooglePayVerifyListener;
import com.fennotec.sdk.utils.GetPhoneInfoUtil;

public class GooglePaySDK {
    public static final String[] requestPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_APN_SETTINGS};
    private Activity mActivity;
    /**
     * Static user whose account type, name and access token GooglePayManager.sendOrderReq reads
     * when it builds an order request, so it must be assigned before that path runs.
     */
    public static User mUser;
    private static GooglePaySDK mGooglePaySDK;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static GooglePaySDK getInstance() {
        if (mGooglePaySDK == null) {
            synchronized (GooglePaySDK.class) {
                if (mGooglePaySDK == null) {
                    mGooglePaySDK = new GooglePaySDK();
                }
            }
        }
        return mGooglePaySDK;
    }

    /**
     * GooglePay 初始化
     *  @param activity
     */
    public synchronized void init(Activity activity) {
        Log.d("LogUtils", "GooglePaySDK--init");
        // The application context, not the activity, is handed to the static setup, so the statics
        // stored here are not tied to one activity.
        SdkConfig.init(activity.getApplicationContext());
        GetPhoneInfoUtil.getPhoneInfoByReflect(activity);
        GooglePayManager.init(activity.getApplicationContext());
    }

    /**
     * 发起购买
     *
     * @param activity
     * @param iapId                 商品 id
     * @param productType           购买方式：1 - 消耗型购买 2 - 订阅购买
     * @param orderId               服务器订单号 服务器生成
     * @param channelTransactionId  第三方商户的游戏订单号|透传信息
     * @param realCurrencyAmount    RealCurrencyAmount
     */
    public synchronized void launchPurchase(Activity activity, String iapId, final String productType,
                           String orderId, String channelTransactionId,
                           int realCurrencyAmount) {
        try {
            // Phone info is read again before each purchase. Any exception from it or from the
            // launch is logged and swallowed, so the caller gets no error back from this call.
            GetPhoneInfoUtil.getPhoneInfoByReflect(activity);
            GooglePayManager.launchPurchase(activity, iapId, productType, orderId,
                    channelTransactionId, realCurrencyAmount);
        } catch (Exception e) {
            Log.i("LogUtils", "Purchase error : " + e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * 强制消耗历史订单信息
     */
    public synchronized void consumeHistoryPurchases() {
        // Consumes owned one-time products and acknowledges unacknowledged subscriptions. Each
        // success is reported to the listener set with setPayListener.
        GooglePayManager.consumeHistoryPurchases();
    }

    /**
     * @param activity 请求权限
     */
    private static void requestPermissions(Activity activity) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            // Runtime permissions are only requested from API 23 (Android 6.0) up. The SDK level
            // is passed as the third argument.
            PermissionHelper.requestPermissions(activity, requestPermissions, sdkVersion);
        }
    }

    /**
     * 服务器校验
     *
     * @param listener {@link GooglePayVerifyListener}
     */
    public synchronized void setPayListener(GooglePayVerifyListener listener) {
        GooglePayUtil.setGooglePayVerifyListener(listener);
    }
}
