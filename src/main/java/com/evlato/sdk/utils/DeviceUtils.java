/*
 * Collects device, locale, app and screen facts into a string map for requests and the game, and
 * reads the stored app id and key. init() must run first for the app-dependent entries and for the
 * id and key. The collected map is cached in sData and copied on each read, while the login state
 * is kept apart and added to each copy, so it can change without rebuilding the cache.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evlato.sdk.config.ApiEndpoints;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device and app facts for requests and for the game, and the app id and key the config stored.
 */
public class DeviceUtils {

    private static Context sContext;
    private static Map<String, String> sData;
    private static Integer sLoginState;

    public static void init(Context context) {
        // The application context is kept so that an Activity passed in is not held by the static
        // field.
        sContext = context.getApplicationContext();
    }

    /** Drops the collected facts; they are read again on the next use. */
    public static void release(Context context) {
        // sContext stays set, so isInitialized() still gives true after this.
        sData = null;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static synchronized Map<String, String> getAllData() {
        // Built once; if this first runs before init(), the cache lacks the package, app version
        // and screen entries until release() clears it.
        if (sData == null) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("android_version_name", Build.VERSION.RELEASE);
            data.put("android_version_code", String.valueOf(Build.VERSION.SDK_INT));
            data.put("device_name", Build.MODEL);
            data.put("device_brand", Build.BRAND);
            data.put("language", getLanguage());
            data.put("country", getCountry());
            if (sContext != null) {
                data.put("package_name", sContext.getPackageName());
                try {
                    PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
                    data.put("app_version_name", String.valueOf(info.versionName));
                    data.put("app_version_code", String.valueOf(info.versionCode));
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup leaves out both app version keys, but the screen size is
                    // still added.
                    LogUtils.i("DeviceUtils: " + e);
                }
                DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
                data.put("screen_width", String.valueOf(metrics.widthPixels));
                data.put("screen_height", String.valueOf(metrics.heightPixels));
            }
            sData = data;
        }
        // Callers get a copy, so their edits never reach the cache, and login_state is put only
        // into the copy.
        Map<String, String> copy = new LinkedHashMap<>(sData);
        if (sLoginState != null) {
            copy.put("login_state", String.valueOf(sLoginState));
        }
        return copy;
    }

    public static String getPhoneMessages() {
        // Every value is a string in the JSON, so a login state of 1 appears as "1".
        return new JSONObject(getAllData()).toString();
    }

    public static int getAppId() {
        // Before init() this gives 0, the same value SpHelper gives for an id that was never
        // stored.
        return sContext == null ? 0 : SpHelper.getInt(sContext, ApiEndpoints.KEY_APP_ID);
    }

    public static String getAppKey() {
        return sContext == null ? "" : SpHelper.getString(sContext, ApiEndpoints.KEY_APP_KEY);
    }

    public static String getFilePrefix() {
        return sContext == null ? "evlato" : sContext.getPackageName();
    }

    /** The current login state; null once logged out. */
    public static void setLoginState(Integer state) {
        sLoginState = state;
    }

    /** Appended to every account-server URL; this build adds nothing. */
    public static String getUrlSuffix() {
        return "";
    }
}
