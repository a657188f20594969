package com.evlato.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Runs in its own process (":restart") and starts the app again after the app's process has
 * exited: action "restartApp" relaunches the launcher activity after a short delay, then stops.
 */
public class RestartAppService extends Service {

    private static final long DELAY_MS = 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with any other action, or a null intent, stops the service at once.
        if (intent != null && "restartApp".equals(intent.getAction())) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (launch != null) {
                        // NEW_TASK is needed to start an activity from a Service context.
                        // CLEAR_TASK drops whatever was left of the old task.
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(launch);
                    }
                    stopSelf();
                }
            }, DELAY_MS);
        } else {
            stopSelf();
        }
        // The service is not recreated if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
