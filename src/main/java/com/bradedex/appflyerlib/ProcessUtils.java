package com.bradedex.appflyerlib;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /** True when this process is the app's main (UI) process, or when the process list is not available. */
    public static boolean isUIProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // With no process list, this process counts as the UI process, so work meant for it still
        // runs.
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // The main process is named exactly after the package; the others have a
                // ":suffix".
                return context.getPackageName().equals(info.processName);
            }
        }
        // A pid absent from the list also counts as the UI process.
        return true;
    }
}
