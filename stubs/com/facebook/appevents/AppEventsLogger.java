package com.facebook.appevents;

import android.app.Application;

/** Stand-in for Facebook AppEvents: activateApp marks the app active for app-event logging. */
public class AppEventsLogger {

    private static Application activatedApp;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        // Only stores the application; nothing is logged or sent.
        activatedApp = application;
    }
}
