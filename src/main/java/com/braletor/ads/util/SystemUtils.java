/*
 * Reads the app's own versionCode and versionName from PackageManager, using its own package name.
 * When the lookup fails it logs the error, and getVersionCode then returns 0 while getVersionName
 * returns null.
 */
package com.braletor.ads.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's own version, from its package info.
 */
public class SystemUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LogUtils", "SystemUtils--getVersionCode : " + e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LogUtils", "SystemUtils--getVersionName : " + e);
            return null;
        }
    }
}
