package com.evlato.sdk.utils;

import android.util.Log;

/**
 * Logging for the account SDK, under the tag "LogUtils".
 */
public class LogUtils {

    /**
     * Every message shares this tag, so filter logcat by it.
     */
    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
