/*
 * Bridges the game to the account, billing, limit, AppsFlyer and ad SDKs through static calls,
 * keeping the game's callbacks in static listener fields that are read only when a result arrives.
 * init starts the config, AppsFlyer and TrackSDK once per Application and routes TrackSDK's
 * messages to onTrackMessage on the main looper, and onCreate then starts the limits and billing
 * and posts the loader answer. A purchase runs from launchPay to the billing front end, which
 * raises event 1111 back here. That launches the TrackSDK purchase, whose message 306 becomes 1106
 * or 1109 for billing, while message 304 reaches the PayListener. sPick and sChargeAmount carry
 * the pending purchase between these steps.
 */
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
import com.braletor.engine_common.SdkImpl.AppFlyerImpl;
import com.braletor.engine_common.event.ActivityResult;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.event.EventListener;
import com.braletor.engine_common.listener.IAdConfigLoadListener;
import com.braletor.engine_common.listener.IAdListener;
import com.braletor.lib_billing.common.CommonPurchase;
import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.app.TrackApplication;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.oauth.pay.PaymentManager;
import com.evlato.sdk.purchase.PurchaseInfo;
import com.evlato.sdk.utils.DeviceUtils;
import com.ixtenix.talkingfriends.bradedex.LimitUtils;
import com.ixtenix.talkingfriends.bradedex.listener.IsVerificationCallBack;
import com.quanorix.Initialization;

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

    /**
     * Main-thread handler used to post the billing base request, the loader answer and any ad call
     * made off the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * The Application that init last started with; init returns early for the same one again, and
     * event 1102 builds PaymentManager from it.
     */
    private static Application sApp;

    /**
     * A listener left null simply drops its results, since each use checks for null first.
     */
    private static LoaderListener sLoaderListener;
    private static AdConfigLoadListener sAdConfigLoadListener;
    private static AdListener sAdListener;
    private static LoginListener sLoginListener;
    private static PayListener sPayListener;
    private static VerificationInfoListener sVerificationInfoListener;

    /** The billing front end, the pick waiting for its order (1111), and the logged-in player. */
    private static CommonPurchase sPurchase;
    /**
     * Set by event 1111 and taken and cleared by answerOrder, so each pick gets at most one
     * answer.
     */
    private static JSONObject sPick;
    /** The amount of the purchase the game asked for, recorded against the recharge limits once paid. */
    private static int sChargeAmount;
    /**
     * Open id from the last login bundle, put on each receipt that event 1102 sends for
     * verification.
     */
    private static String sOpenId;

    /**
     * Does nothing when TrackApplication holds no app context yet, so it must run after the app
     * context is set.
     */
    public static void init() {
        Application app = (Application) TrackApplication.getAppContext();
        if (app == null || app == sApp) {
            return;
        }
        sApp = app;
        TrackSdkConfig.getInstance().init(app);
        AppFlyerImpl.getInstance().init(app);
        // TrackSDK reports its results as Messages on this main-looper handler, and
        // onTrackMessage's return value tells the handler whether the message was handled.
        TrackSDK.init(app, new Handler(Looper.getMainLooper(), JKSdk::onTrackMessage));
    }

    /** The account SDK's results: 200 login, 300 login failure, 400 logout. */
    private static boolean onTrackMessage(Message msg) {
        // Copied once so the whole case uses one listener even if the game replaces it during the
        // call.
        LoginListener listener = sLoginListener;
        // A message without a Bundle is read as empty, so getInt gives 0 and getString null for
        // every key.
        Bundle bundle = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
        switch (msg.what) {
            case 200:
                JSONObject result = new JSONObject();
                try {
                    // Every extra is copied into the JSON the game gets: a bundle with user_id
                    // "42" and account_type 1 becomes {"user_id":"42","account_type":1}.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        // A null string would drop its key, and the game reads each key.
                        result.put(key, value == null ? "" : value);
                    }
                } catch (JSONException e) {
                    // A value JSONObject refuses, such as a non-finite number, ends the login
                    // here, with no listener call, no open id and no limit check.
                    return true;
                }
                if (listener != null) {
                    listener.onSuccess(200, result.toString());
                }
                // Set after the game is told, so the game's onSuccess runs before the limits learn
                // of the player.
                sOpenId = bundle.getString("open_id");
                // A guest's open_id is empty; the limits key on the user_id every player has.
                onLimitLogin(bundle.getString("user_id"), bundle.getInt("account_type"));
                // Billing clears the store purchases left over from earlier runs.
                EventBus.getInstance().postEvent(1105);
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
                // Clears the id that onLimitLogin gave Initialization and resets the limits for
                // the next player.
                Initialization.setOpenId(null);
                LimitUtils.getInstance().onLogout();
                return true;
            case 304:
                // 0 means paid, and a bundle without pay_code also reads as 0.
                int payCode = bundle.getInt("pay_code");
                if (payCode == 0) {
                    // Only a paid order counts toward the month total, and zeroing the amount
                    // makes a repeated success add nothing more.
                    LimitUtils.getInstance().updateMonthTotalMoney(sChargeAmount);
                    sChargeAmount = 0;
                }
                PayListener payListener = sPayListener;
                if (payListener != null) {
                    // String.valueOf turns a missing message into the text "null" rather than
                    // passing null to the game.
                    String payMessage = String.valueOf(bundle.getString("pay_message"));
                    if (payCode == 0) {
                        payListener.onSuccess(0, payMessage);
                    } else {
                        payListener.onFail(payCode, payMessage);
                    }
                }
                return true;
            case 306:
                answerOrder(bundle);
                return true;
            default:
                // Any other code returns false, so the handler treats the message as not handled.
                return false;
        }
    }

    /** The real-name check of the player who logged in. */
    private static void onLimitLogin(String userId, int accountType) {
        Initialization.setOpenId(userId);
        LimitUtils.getInstance().accountType(accountType);
        LimitUtils.getInstance().checkIsVerify(userId);
    }

    /** The order server's answer to billing's 1111: the order (1106), or 1109 when there is none. */
    private static void answerOrder(Bundle bundle) {
        // The pick is taken and cleared first, so neither the success nor the failure path leaves
        // it for a later 306, and a 306 with nothing pending does nothing.
        JSONObject pick = sPick;
        sPick = null;
        if (pick == null) {
            return;
        }
        try {
            // A non-zero third_pay_code is sent down the failure path, with third_pay_message as
            // the exception text, so billing gets 1109.
            if (bundle.getInt("third_pay_code") != 0) {
                throw new JSONException(String.valueOf(bundle.getString("third_pay_message")));
            }
            // On success third_pay_message holds the order JSON, which must have order_id and pid;
            // without them getString throws and billing gets 1109.
            JSONObject order = new JSONObject(bundle.getString("third_pay_message"));
            // Merges the server's order with the pick: order {order_id:"A1", pid:"gem"} and pick
            // {cpOrderId:"c9", serverId:3} give order_id A1, iap_id gem, product_type 1,
            // cp_order_id c9 and server_id 3, with amount 0 and currency "" when the order has
            // none.
            JSONObject answer = new JSONObject()
                    .put("order_id", order.getString("order_id"))
                    .put("iap_id", order.getString("pid"))
                    .put("product_type", order.optInt("order_type", 1))
                    .put("cp_order_id", pick.optString("cpOrderId"))
                    .put("server_id", pick.optInt("serverId"))
                    .put("real_currency_amount", order.optInt("real_amount"))
                    .put("real_currency_type", order.optString("real_currency"))
                    .put("goods_name", pick.optString("goodsName"));
            EventBus.getInstance().postEvent(1106, answer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getInstance().postEvent(1109);
        }
    }

    /**
     * Needs init to have run first, since the limits and billing read values from the
     * TrackSdkConfig that init loads.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        TrackSDK.onActivityCreate(activity);
        Initialization.init(activity);
        // String.valueOf passes the text "null" as the store name when the config has none.
        LimitUtils.getInstance().init(activity, String.valueOf(TrackSdkConfig.getInstance().get(TrackSdkConfig.STORE_NAME)));
        // A recharge the limits refuse reaches the game as a failed payment.
        LimitUtils.getInstance().setLimitMoneyListener((code, json) -> {
            PayListener listener = sPayListener;
            if (listener != null) {
                listener.onFail(code, json);
            }
        });
        startBilling(activity);
        // The game sets its loader listener right after this call, so the answer is posted.
        sHandler.post(JKSdk::deliverLoadResult);
    }

    /**
     * Builds the billing front end that lib_billing_reflex_class_name names (in com.braletor.bill)
     * once, starts it on the activity and hands it the base request (1201) once TrackSDK is ready.
     */
    private static void startBilling(Activity activity) {
        try {
            if (sPurchase == null) {
                String name = TrackSdkConfig.getInstance().get(TrackSdkConfig.LIB_BILLING_REFLEX_CLASS_NAME);
                // The configured name is appended to com.braletor.bill; the class needs a
                // no-argument constructor and must be a CommonPurchase.
                CommonPurchase purchase = (CommonPurchase) Class.forName("com.braletor.bill." + name)
                        .getDeclaredConstructor().newInstance();
                purchase.setPayListener(JKSdk::onBillingFail);
                EventListener bridge = JKSdk::onBillingEvent;
                // One bridge serves all three billing requests, and onBillingEvent tells them
                // apart by id.
                for (int id : new int[]{1111, 1102, 1104}) {
                    EventBus.getInstance().addListener(id, bridge);
                }
                sPurchase = purchase;
            }
            // Runs on every onCreate, so a new activity also restarts the front end that was built
            // once.
            sPurchase.initSdk(activity);
        } catch (ReflectiveOperationException | ClassCastException e) {
            // When the class cannot be built, sPurchase stays null and no base request is sent, so
            // launchPay reports "billing not started".
            e.printStackTrace();
            return;
        }
        // Posted rather than sent at once, so it runs after the main-thread work that is already
        // queued.
        sHandler.post(() -> EventBus.getInstance().postEvent(1201, baseRequest()));
    }

    /** The base request of the pay requests: the device values and the app's ids. */
    private static String baseRequest() {
        // If the phone text is not valid JSON, the exception also skips the ids and billing gets
        // "{}".
        JSONObject base = new JSONObject();
        try {
            String phone = TrackSDK.getPhoneMessages();
            if (phone != null && !phone.isEmpty()) {
                base = new JSONObject(phone);
            }
            for (String key : new String[]{TrackSdkConfig.APP_ID, TrackSdkConfig.PLATFORM_ID,
                    TrackSdkConfig.CHANNEL_ID, TrackSdkConfig.DISTRIBUTOR_ID}) {
                // A config value that is missing is left out, since putting null into a JSONObject
                // removes the key.
                base.put(key, TrackSdkConfig.getInstance().get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return base.toString();
    }

    /** Billing's failures; its "cancel" message is the player closing the purchase. */
    private static void onBillingFail(String msg) {
        PayListener listener = sPayListener;
        if (listener == null) {
            return;
        }
        // A message that is not JSON goes to the listener as it is: "timeout" gives onFail(-1,
        // "timeout"), while {"code":1,"message":"cancel"} gives onCancel(1, msg).
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("cancel".equals(result.optString("message"))) {
            listener.onCancel(result.optInt("code", -1), msg);
        } else {
            listener.onFail(result.optInt("code", -1), msg);
        }
    }

    /**
     * Billing's requests to the order server: 1111 creates the order for the player's pick (the
     * answer comes as message 306), 1102 hands over a store receipt to verify, 1104 queries the
     * order (the answer comes as message 304).
     */
    private static void onBillingEvent(int id, Object arg) {
        try {
            if (id == 1111) {
                JSONObject pick = new JSONObject(String.valueOf(arg));
                // Stored before the launch so answerOrder can merge it with the server's order
                // when message 306 arrives.
                sPick = pick;
                TrackSDK.launchPurchase(TrackSdkConfig.getInstance().get(TrackSdkConfig.APP_KEY),
                        pick.optString("iapId"), pick.optString("cpExt"), 0, "", pick.optInt("realCurrencyAmount"),
                        pick.optString("realCurrencyType"), pick.optString("productType", "1"), pick.toString(),
                        Integer.parseInt(TrackSdkConfig.getInstance().get(TrackSdkConfig.PLATFORM_ID)), 0, 0,
                        pick.optString("paymentType"), pick.optString("goodsName"));
            } else if (id == 1102) {
                // arg must be a Map whose orderInfo holds the receipt JSON with order_id,
                // inapp_purchase_data and inapp_data_signature; product_type defaults to 1.
                JSONObject receipt = new JSONObject(String.valueOf(((Map<?, ?>) arg).get("orderInfo")));
                PurchaseInfo info = new PurchaseInfo();
                info.setOrderId(receipt.getString("order_id"));
                info.setProductType(receipt.optInt("product_type", 1));
                info.setOpenId(sOpenId);
                info.setInappPurchaseData(receipt.getString("inapp_purchase_data"));
                info.setInappDataSignature(receipt.getString("inapp_data_signature"));
                PaymentManager.getInstance(sApp).verifyPurchase(info);
            } else if (id == 1104) {
                // A missing jk_order_id is sent as the text "null".
                TrackSDK.queryOrder(String.valueOf(((Map<?, ?>) arg).get("jk_order_id")), "billing");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a failed order creation is answered, with 1109; bad input for 1102 or 1104 is
            // only logged.
            if (id == 1111) {
                EventBus.getInstance().postEvent(1109);
            }
        }
    }

    private static void deliverLoadResult() {
        // With no loader listener set, the answer is dropped and not retried.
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
        // Passes the activity result, wrapped with its codes, to whatever listens for -9 on the
        // shared EventBus.
        EventBus.getInstance().fireEvent(-9, new ActivityResult(requestCode, resultCode, data));
    }

    public static void onPause(Activity activity) {
        TrackSDK.onActivityPause();
        LimitUtils.getInstance().onPause();
    }

    public static void onResume(Activity activity) {
        TrackSDK.onActivityResume();
        LimitUtils.getInstance().onResume();
    }

    public static void onDestroy(Activity activity) {
        // The ads are released before TrackSDK handles the destroy.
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

    /**
     * Never consumes a key.
     */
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
                // Read when the result arrives, so a listener set after initAd still gets it.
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
        // Runs at once on the main thread and otherwise posts the call, in which case the caller
        // returns before the ad call is made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }

    public static void setAdListener(AdListener listener) {
        sAdListener = listener;
        // Each call installs a new bridge on AdImpl, and the bridge reads sAdListener at each
        // event, so setting null silences the game without removing the bridge.
        AdImpl.getInstance().setAdListener(new IAdListener() {
            @Override
            public void loadSuccess(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.loadSuccess(adValue(map, Constant.AD_TYPE, ""));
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
                    sAdListener.showSuccess(adValue(map, Constant.AD_TYPE, ""), adValue(map, Constant.AD_VIEW_DATA, ""));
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
                    sAdListener.adClosed(adValue(map, Constant.AD_TYPE, ""),
                            map != null && Boolean.TRUE.equals(map.get(Constant.IS_COMPLETE)));
                }
            }

            @Override
            public void adClicked(Map<Object, Object> map) {
                if (sAdListener != null) {
                    sAdListener.adClicked(adValue(map, Constant.AD_TYPE, ""));
                }
            }

            @Override
            public void showComplete(Map<Object, Object> map) {
                // Only rewarded video completes; its adapter may send the map without ad_type.
                if (sAdListener != null) {
                    sAdListener.showComplete(adValue(map, Constant.AD_TYPE, AdImpl.REWARD));
                }
            }
        });
    }

    /** The map's value as text, or the fallback when the map or the value is missing. */
    private static String adValue(Map<Object, Object> map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        // Non-string values are turned into text, so an Integer 3 becomes "3".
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
        // Only http or https links open in TrackSDK's web page, passed with 100; any other text,
        // or null, posts the privacyPolicyWeb tag instead.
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
        // Fails at once when startBilling could not build the front end.
        if (sPurchase == null) {
            if (sPayListener != null) {
                sPayListener.onFail(-1, "billing not started");
            }
            return;
        }
        // A refusal shows the limit dialog, which reports to the game through the limit money listener.
        if (!LimitUtils.getInstance().allowToCharge(amount)) {
            return;
        }
        // Kept until message 304 reports a paid order, and a later launchPay overwrites it.
        sChargeAmount = amount;
        // camelCase keys: the front end turns them into the snake_case order it shows.
        JSONObject order = new JSONObject();
        try {
            // productType is fixed at 1 for every order the game starts here.
            order.put("iapId", iapId).put("cpOrderId", cpOrderId).put("cpExt", extParams)
                    .put("realCurrencyAmount", amount).put("realCurrencyType", currency).put("serverId", serverId)
                    .put("roleId", roleId).put("openId", openId).put("roleName", roleName)
                    .put("roleCreateTime", roleCreateTime).put("roleLevel", roleLevel).put("vipLevel", vipLevel)
                    .put("goodsName", goodsName).put("productType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if building the order failed, then carrying only the keys that were put before
        // the error.
        sPurchase.buy(order.toString());
    }

    public static void customizeEvent(int eventId, String json) {
        // Each event goes to AppsFlyer under its id as text and to TrackSDK as the two-element
        // list of the id and the payload.
        AppFlyerImpl.getInstance().custom(String.valueOf(eventId), json);
        TrackSDK.customizeEvent(new LinkedList<>(Arrays.asList(eventId, trackPayload(eventId, json))));
    }

    /** The timing events 180 and 181 take their "time" as a Long; the others take the JSON. */
    private static Object trackPayload(int eventId, String json) {
        // Event 180 with {"time":1700} sends the Long 1700, and JSON that is bad or has no time
        // falls back to the raw string.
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
        LimitUtils.getInstance().showTipView();
    }

    public static void getVerificationInfo() {
        LimitUtils.getInstance().getVerificationInfo(new IsVerificationCallBack() {
            @Override
            public void onSuccess(String json) {
                // Read when the answer arrives, so the listener in place at that moment gets it.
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
