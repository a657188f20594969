package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppsFlyer SDK, which cannot be reached here: it prints and records each
 * tracked event with its values in {@link #events}, and after startTracking tells the conversion
 * listener once, on the main looper, whether this is the install's first launch.
 */
public class AppsFlyerLib {

    /** One tracked event: its name and its values (null when sent without). */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<Event> events = new CopyOnWriteArrayList<>();

    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        if (devKey == null || listener == null) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        final boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        final AppsFlyerConversionListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only is_first_launch is delivered; the real conversion data also carries attribution
            // fields such as af_status.
            Map<String, Object> data = new HashMap<>();
            data.put("is_first_launch", firstLaunch);
            target.onConversionDataSuccess(data);
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Event event = new Event(eventName, values == null ? null : new HashMap<>(values));
        // Nothing is sent anywhere; the event is only printed and recorded.
        System.out.println("[appsflyer] " + event);
        events.add(event);
    }
}
