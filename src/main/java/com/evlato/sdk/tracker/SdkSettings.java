package com.evlato.sdk.tracker;

import android.content.Context;

import com.evlato.sdk.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The SDK's tracking hooks. Each hook makes an event record (name, time and its values) and hands
 * it to the TrackHandler; records made before the handler exists wait in memory until
 * uploadCachedEvents.
 */
public class SdkSettings {

    private static TrackHandler sTrackHandler;
    /**
     * Guarded by its own lock because records can come from any thread.
     */
    private static final List<JSONObject> sCached = new ArrayList<>();
    private static long sStartTime;
    private static boolean sLoggedIn;
    private static boolean sPrivacyChecked;

    public static void onSdkInit() {
        record("sdk_init");
    }

    public static void setTrackHandler(TrackHandler handler) {
        sTrackHandler = handler;
    }

    public static void onShowLogin() {
        record("show_login");
    }

    public static void onLoginViewShown() {
        record("login_view_shown");
    }

    public static void onResume() {
        record("resume");
    }

    public static void onPause() {
        record("pause");
    }

    public static void onLoginStart() {
        record("login_start");
    }

    public static void onLoginSuccess() {
        // The flag is set before the record, so TrackHandler sends the queue at once.
        sLoggedIn = true;
        record("login_success");
    }

    public static void setLoggedIn(boolean loggedIn) {
        sLoggedIn = loggedIn;
    }

    public static boolean isLoggedIn() {
        return sLoggedIn;
    }

    /** Sends the records stored on the device. */
    public static void uploadLocalData(Context context) {
        if (sTrackHandler != null) {
            sTrackHandler.sendLocalData();
        }
    }

    /** Hands the records made before the handler existed to it. */
    public static void uploadCachedEvents() {
        List<JSONObject> cached;
        synchronized (sCached) {
            // Nothing moves until a handler is set. Copying and clearing under the lock keeps a
            // concurrent record from being lost or sent twice.
            if (sTrackHandler == null || sCached.isEmpty()) {
                return;
            }
            cached = new ArrayList<>(sCached);
            sCached.clear();
        }
        // Handed over outside the lock, so track does not run while sCached is held.
        for (JSONObject event : cached) {
            sTrackHandler.track(event);
        }
    }

    /** After a login, records once per process that the user went through the agreement. */
    public static void checkPrivacy() {
        // The flag is static and never reset, so this records at most once per process.
        if (!sPrivacyChecked) {
            sPrivacyChecked = true;
            record("privacy_agreed");
        }
    }

    public static void onAccountAuthEnd() {
        record("account_auth_end");
    }

    public static void onEvent(int eventType, LinkedList args) {
        record("event", "event_id", eventType, "args", new JSONArray(args == null ? new LinkedList() : args));
    }

    /** A game event: [event id, JSON text], or any other list as it is. */
    public static void onCustomizeEvent(LinkedList list) {
        // Only a two-element list whose first element is an Integer is treated as [id, data].
        if (list != null && list.size() == 2 && list.get(0) instanceof Integer) {
            Object data = list.get(1);
            try {
                // If parsing fails, the raw string is kept as the data.
                data = data instanceof String ? new JSONObject((String) data) : data;
            } catch (JSONException e) {
                LogUtils.i("customize event data is not JSON: " + data);
            }
            record("customize", "event_id", list.get(0), "data", data);
        } else {
            record("customize", "args", new JSONArray(list == null ? new LinkedList() : list));
        }
    }

    public static void setStartTime(long startTime) {
        sStartTime = startTime;
    }

    /** A timed event: its time and the seconds since the start time. */
    public static void onTimeEvent(int eventId, long time) {
        // The duration is in the same unit as time and the start time, for example start 100 and
        // time 160 give 60. It is 0 while no start time is set.
        record("time", "event_id", eventId, "time", time, "duration", sStartTime > 0 ? time - sStartTime : 0);
    }

    private static void record(String name, Object... values) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("client_time", System.currentTimeMillis() / 1000);
            // Values are key and value pairs. A trailing odd value is dropped, so ("a", 1, "b")
            // stores only a.
            for (int i = 0; i + 1 < values.length; i += 2) {
                event.put(String.valueOf(values[i]), values[i + 1]);
            }
        } catch (JSONException e) {
            LogUtils.i("track " + name + ": " + e);
        }
        // Without a handler the record is held in memory only and is lost if the process dies.
        if (sTrackHandler != null) {
            sTrackHandler.track(event);
        } else {
            synchronized (sCached) {
                sCached.add(event);
            }
        }
    }
}
