package com.evlato.sdk.tracker;

import android.content.Context;

import com.evlato.sdk.AliyunReporter;
import com.evlato.sdk.oauth.OAuthManager;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.SpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the tracking records on the device (preference "track_queue") and sends them to the log
 * service as one batch: at once while a user is logged in, otherwise at the next sendLocalData.
 */
public class TrackHandler {

    private static final String QUEUE = "track_queue";
    /**
     * Records beyond this cap push out the oldest one first.
     */
    private static final int MAX_QUEUED = 500;
    private static TrackHandler instance;

    private final Context appContext;

    private TrackHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized TrackHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TrackHandler(context);
        }
        return instance;
    }

    public synchronized void track(JSONObject event) {
        JSONArray queue = queue();
        if (queue.length() >= MAX_QUEUED) {
            queue.remove(0);
        }
        queue.put(event);
        // Saved before any send, so a record survives process death while no user is logged in.
        SpHelper.putString(appContext, QUEUE, queue.toString());
        if (SdkSettings.isLoggedIn()) {
            sendLocalData();
        }
    }

    /** Sends the stored records, tagged with the user, and forgets them. */
    public synchronized void sendLocalData() {
        JSONArray queue = queue();
        if (queue.length() == 0) {
            return;
        }
        String uid = OAuthManager.getUserInfo().getUid();
        try {
            for (int i = 0; i < queue.length(); i++) {
                // The uid is added at send time, so records made before login carry the user
                // logged in when they are sent. A null uid becomes "".
                queue.getJSONObject(i).put("uid", uid == null ? "" : uid);
            }
        } catch (JSONException e) {
            LogUtils.i("TrackHandler: " + e);
        }
        // The queue is cleared before the handoff, so records are not kept here if the send fails.
        SpHelper.putString(appContext, QUEUE, null);
        AliyunReporter.sendRecords("track", queue);
    }

    private JSONArray queue() {
        String text = SpHelper.getString(appContext, QUEUE);
        try {
            // Stored text that cannot be parsed counts as an empty queue and is overwritten by the
            // next track.
            return text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
