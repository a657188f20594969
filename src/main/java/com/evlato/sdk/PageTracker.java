/*
 * Tracks one page at a time: onPageStart records the name and start time, and onPageEnd sends a
 * page event with the elapsed milliseconds to the track handler.
 */
package com.evlato.sdk;

import android.content.Context;

import com.evlato.sdk.tracker.TrackHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times how long each page (activity) is shown and tracks it when the page ends.
 */
public class PageTracker {

    private static TrackHandler sTrackHandler;
    private static String sPage;
    private static long sStart;

    public static void setTrackHandler(TrackHandler handler) {
        sTrackHandler = handler;
    }

    public static void onPageStart(Context context, String pageName) {
        sPage = pageName;
        sStart = System.currentTimeMillis();
    }

    public static void onPageEnd() {
        if (sPage == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("event", "page");
            event.put("page", sPage);
            event.put("duration_ms", System.currentTimeMillis() - sStart);
        } catch (JSONException e) {
            return;
        }
        // Cleared so a second onPageEnd sends nothing; a start without an end is simply replaced
        // by the next start. With no handler set, the event is dropped.
        sPage = null;
        if (sTrackHandler != null) {
            sTrackHandler.track(event);
        }
    }
}
