/*
 * Tells whether SDK start-up should run in the current process by comparing that process's name
 * with the package name.
 */
package com.evlato.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Whether the SDK may start here: with a context, in the app's main process.
 */
public class SdkChecker {

    public static boolean canInit(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without a process list the check passes, as it also does when the own pid is not listed.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // A process named "com.app:remote" in package "com.app" gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
