package com.quanorix.firebaselib.event;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

/** Facebook app events of the game. */
public class FacebookEvent {

    /** Activates app-event logging for the game's application. */
    public static void init(Activity activity) {
        // The call takes the Application, which is reached through the Activity passed in.
        AppEventsLogger.activateApp(activity.getApplication());
    }
}
