package com.braletor.engine_common.utils;

import android.util.Log;

/**
 * Logging for the engine modules, under the tag "LogUtils".
 */
public class LogUtils {

    /**
     * All engine modules share one tag; filtering logcat on "LogUtils" shows them all.
     */
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
