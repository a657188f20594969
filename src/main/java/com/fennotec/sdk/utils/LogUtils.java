package com.fennotec.sdk.utils;

import android.util.Log;

/**
 * The billing SDK's log, under the tag its other classes use.
 */
public class LogUtils {

    public static void i(String msg) {
        // Always written, at info level, under the tag "LogUtils".
        Log.i("LogUtils", msg);
    }
}
