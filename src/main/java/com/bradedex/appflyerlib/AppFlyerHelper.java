/*
 * Reports app-lifecycle, account and payment events to the AppsFlyer SDK through static methods
 * that share one application Context. init must run first: it stores the Context and loads
 * AdConfig. Only in the UI process does it go on to start AppsFlyer with a conversion listener,
 * register a broadcast receiver for three actions and send an app-opened event. The other methods
 * each build a parameter map and call trackEvent with a fixed event name. purchase first checks a
 * price range read from AdConfig that can suppress the report.
 */
package com.bradedex.appflyerlib;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppFlyerHelper {

    /**
     * Log tag shared with the ads code, which also logs under "LogUtils"; PREFIX marks the lines
     * that come from this class.
     */
    private static final String TAG = "LogUtils";

    private static final String PREFIX = "AppFlyerHelper";

    /**
     * Set only by init and passed to every trackEvent call here, so it stays null until init has
     * run.
     */
    private static Context sContext;

    private static final int READY_START_MAIN_ACTIVITY = 7123;

    public static void init(Application application) {
        Log.i(TAG, PREFIX + " init " + application);
        // Stored before the process check, so the field is filled in every process even though
        // AppsFlyer itself is started only in the UI process.
        sContext = application.getApplicationContext();

        AdConfig adConfig = AdConfig.getInstance();
        adConfig.init(application);

        // Secondary processes stop here: they get the config and the Context but no SDK start, no
        // receiver and no app-opened event.
        if (!ProcessUtils.isUIProcess(application)) {
            Log.i(TAG, PREFIX + "--not main process");
            return;
        }

        // The dev key is read from AdConfig, which is why adConfig.init has to come before this
        // call.
        AppsFlyerLib.getInstance().init(adConfig.getKey(AdConfig.AF_DEV_KEY), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Log.i(TAG, PREFIX + " onConversionDataSuccess");
                    Log.i(TAG, PREFIX + " conversion success " + entry.getKey() + " " + entry.getValue());

                    // When the install data marks the first launch, an extra af_install event is
                    // sent. The value is compared through toString, so a Boolean true and the
                    // string "true" both match.
                    if ("is_first_launch".equals(entry.getKey())) {
                        if ("true".equals(entry.getValue().toString())) {
                            AppsFlyerLib.getInstance().trackEvent(sContext, "af_install", null);
                        }

                    }
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.i(TAG, PREFIX + " conversion fail");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    Log.i(TAG, PREFIX + " app open attr " + entry.getKey() + " " + entry.getValue());
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.i(TAG, PREFIX + " attr fail");
            }
        }, application.getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(application);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradedex.action.register");
        intentFilter.addAction("com.bradedex.action.purchase");
        intentFilter.addAction("com.bradedex.action.purchasefail");
        // The receiver is registered on the Application for the register, purchase and
        // purchase-fail actions named above.
        application.registerReceiver(new AdBroadcastReceiver(), intentFilter);

        AppsFlyerLib.getInstance().trackEvent(sContext, "af_app_opened", null);
    }

    public static void register(String registerMethod) {
        Log.i(TAG, PREFIX + "-register");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("af_registration_method", registerMethod);
        AppsFlyerLib.getInstance().trackEvent(sContext, "af_complete_registration", parameter);
    }

    public static void login() {
        Log.i(TAG, PREFIX + "-login");
        AppsFlyerLib.getInstance().trackEvent(sContext, "af_login", null);
    }

    public static void purchase(String purchaseToken, String roleId, String orderId, int serverId, String productId, String currencyCode, boolean testAccount, int usdPrice) {
        Log.i(TAG, PREFIX + "--purchase");
        // Nothing is reported when the price falls in the configured skip range; the other
        // arguments are handed over, but only usdPrice is tested.
        if (dontReport(purchaseToken, roleId, orderId, serverId, productId, currencyCode, testAccount, usdPrice)) {
            return;
        }
        Map<String, Object> parameter = new HashMap<>();
        // Revenue is usdPrice divided by 100 as a double, so 299 becomes 2.99. serverId is sent as
        // the quantity and orderId as the content id.
        parameter.put("af_revenue", usdPrice / 100.0);
        parameter.put("af_currency", currencyCode);
        parameter.put("af_quantity", serverId);
        parameter.put("af_content_id", orderId);

        AppsFlyerLib.getInstance().trackEvent(sContext, "af_purchase", parameter);

    }

    /**
     * Reads a range written as "min_max" from AdConfig and returns true only when usdPrice lies
     * within it, both ends inclusive. With "100_499", 100 and 499 are skipped and 500 is reported.
     * An empty value, a value that does not split into exactly two parts (such as "100" or
     * "1_2_3"), or a part that is not an int makes it return false, so the purchase is reported.
     */
    private static boolean dontReport(String purchaseToken, String roleId, String orderId, int serverId, String productId, String currencyCode, boolean testAccount, int usdPrice) {
        String range = AdConfig.getInstance().getKey("appflyer_purchase_no_report_range");
        if (TextUtils.isEmpty(range)) {
            return false;
        }
        String[] ints = range.split("_");
        if (ints.length != 2) {
            return false;
        }
        try {
            int min = Integer.parseInt(ints[0]);
            int max = Integer.parseInt(ints[1]);
            Log.d(TAG, "AdEvent--purchase range " + min + " " + max);
            if (usdPrice >= min && usdPrice <= max) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "AdEvent--purchase parse fail", e);
            return false;
        }

        return false;
    }

    /**
     * Sends the cancel event with the same parameters as a purchase; the skip range is not applied.
     */
    public static void purchaseFail(String purchaseToken, String roleId, String orderId, int serverId, String productId, String currencyCode, boolean testAccount, int usdPrice) {
        Log.i(TAG, PREFIX + "--purchase fail");
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("af_revenue", usdPrice / 100.0);
        parameter.put("af_currency", currencyCode);
        parameter.put("af_quantity", serverId);
        parameter.put("af_content_id", orderId);
        AppsFlyerLib.getInstance().trackEvent(sContext, "af_purchase_canceled", parameter);
    }

    public static void custom(String name, String json) {
        Log.i(TAG, PREFIX + "--custom " + name);
        // A null or empty json sends the event with no parameter map at all.
        if (TextUtils.isEmpty(json)) {
            AppsFlyerLib.getInstance().trackEvent(sContext, name, null);
            return;
        }
        Map<String, Object> parameter = new HashMap<>();
        try {

            JSONObject jsonObject = new JSONObject(json);
            // Each top-level key is copied as the JSONObject holds it, so nested objects and
            // arrays go in as JSONObject and JSONArray values.
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = jsonObject.get(key);
                if (value == null) {
                    continue;
                }
                parameter.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            // A parse error is logged and the event is still sent, carrying whatever keys were
            // copied before the error, or none if the string was not valid JSON.
            Log.e(TAG, PREFIX + " parse json error", e);
        }

        AppsFlyerLib.getInstance().trackEvent(sContext, name, parameter);

    }

}
