package com.ixtenix.talkingfriends.bradedex;

import android.util.Log;

/**
 * Logging for the limit module. Debug and info lines are written only while enabled
 * (LimitUtils.setDebug); errors are always written.
 */
public class AppLog {
    /**
     * Off by default, so only errors are logged until it is switched on.
     */
    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
