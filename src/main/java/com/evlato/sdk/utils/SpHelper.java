/*
 * Typed reads and writes over one private preferences file. Each get falls back to "", 0, 0L or
 * false, so a missing key and a stored empty or zero value read the same.
 */
package com.evlato.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlato.sdk.config.ApiEndpoints;

/**
 * The SDK's settings, in the preferences file ApiEndpoints.SP_NAME.
 */
public class SpHelper {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(ApiEndpoints.SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when there is none. */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            // After the removal a later getString gives "" again.
            sp(context).edit().remove(key).apply();
        } else {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a get right after sees the new value.
            sp(context).edit().putString(key, value).apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
