/*
 * Publishes the Application as a static Context in onCreate, and getAppContext() returns null
 * until then.
 */
package com.evlato.sdk.app;

import android.app.Application;
import android.content.Context;

public class TrackApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
