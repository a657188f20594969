/*
 * Posts JSON log records to a log service and keeps in preferences what could not be sent. Every
 * send path ends in post. When the project URL or the target store is not set, the batch is kept
 * under the local key. Otherwise a single background thread builds the body, adds default fields,
 * signs it and POSTs it, keeping the batch under the cached key on any failure or non-200 answer.
 * init or initParameter must supply the settings first; the upload calls then replay the kept
 * batches.
 */
package com.evlato.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.utils.DeviceUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.ReportHelper;
import com.evlato.sdk.utils.SpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends log records to the Aliyun log service: POST https://project.endpoint/logstores/store/track
 * with {"__topic__", "__source__", "__logs__"}, signed with the access key (header Authorization
 * "LOG ak:Base64(HmacSHA1(sk, body))"). Records made before the service is configured are kept
 * as local logs, records whose send failed as cached logs; both are sent again by the upload
 * calls.
 */
public class AliyunReporter {

    /**
     * Preference keys of the two queues; each holds a JSON array of batches {topic, store, logs}.
     */
    private static final String LOCAL = "aliyun_local_logs";
    private static final String CACHED = "aliyun_cached_logs";
    /**
     * One thread, so posts go out one after another in the order they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static String sProjectUrl;
    private static String sLogStore;
    private static String sAccessKeyId;
    private static String sAccessKeySecret;
    private static long sStartTime;

    /** Reads endpoint, project, logStore, AK and SK from the stored config. */
    public static void init() {
        Context context = TrackSDK.getHostContext();
        if (context == null) {
            return;
        }
        String endpoint = SpHelper.getString(context, "endpoint");
        String project = SpHelper.getString(context, "project");
        // Only set when both parts are present, so a partial config leaves the previous URL,
        // possibly none, in place.
        if (!TextUtils.isEmpty(endpoint) && !TextUtils.isEmpty(project)) {
            sProjectUrl = "https://" + project + "." + endpoint;
        }
        sLogStore = SpHelper.getString(context, "logStore");
        sAccessKeyId = SpHelper.getString(context, "AK");
        sAccessKeySecret = SpHelper.getString(context, "SK");
    }

    public static void initParameter(String accessKeyId, String accessKeySecret, String projectUrl) {
        sAccessKeyId = accessKeyId;
        sAccessKeySecret = accessKeySecret;
        sProjectUrl = projectUrl;
    }

    public static void setStartTime(long startTime) {
        sStartTime = startTime;
    }

    public static void send(String tag, String raw, String name, String logStore, String dataType) {
        JSONObject record = new JSONObject();
        try {
            record.put("name", name);
            record.put("data_type", dataType);
            record.put("content", raw);
        } catch (JSONException e) {
            return;
        }
        // An empty store argument falls back to the configured log store.
        post(tag, TextUtils.isEmpty(logStore) ? sLogStore : logStore, new JSONArray().put(record));
    }

    public static void onCustomizeEvent(int eventId, String json) {
        JSONObject record = new JSONObject();
        try {
            record.put("event_id", eventId);
            record.put("data", json);
            // start_time is whatever setStartTime last stored, zero if it was never called.
            record.put("start_time", sStartTime);
        } catch (JSONException e) {
            return;
        }
        post("customize", sLogStore, new JSONArray().put(record));
    }

    /** Sends a batch of records to the configured log store. */
    public static void sendRecords(String topic, JSONArray records) {
        post(topic, sLogStore, records);
    }

    public static void uploadLocalLogs() {
        resend(LOCAL);
    }

    public static void uploadCachedLogs() {
        resend(CACHED);
    }

    /**
     * Does nothing until the URL and default store are set, so the queue is not emptied only to be
     * refilled as local logs.
     */
    private static void resend(String key) {
        Context context = TrackSDK.getHostContext();
        if (context == null || !configured(sLogStore)) {
            return;
        }
        String text = SpHelper.getString(context, key);
        // The queue is cleared before replaying; a batch that fails again is appended anew by post
        // under the cached key, so replayed batches are not left behind to be sent again.
        SpHelper.putString(context, key, null);
        try {
            JSONArray batches = text.isEmpty() ? new JSONArray() : new JSONArray(text);
            for (int i = 0; i < batches.length(); i++) {
                JSONObject batch = batches.getJSONObject(i);
                String store = batch.optString("store");
                // A batch kept with an empty store goes to the current default store.
                post(batch.getString("topic"), configured(store) ? store : sLogStore, batch.getJSONArray("logs"));
            }
        } catch (JSONException e) {
            LogUtils.i("Aliyun logs unreadable: " + e);
        }
    }

    private static boolean configured(String logStore) {
        return !TextUtils.isEmpty(sProjectUrl) && !TextUtils.isEmpty(logStore);
    }

    private static void post(final String topic, final String logStore, final JSONArray logs) {
        if (!configured(logStore)) {
            keep(LOCAL, topic, logStore, logs);
            return;
        }
        // The caller's thread only queues the work; failures show only in the log and in the
        // cached queue.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("__topic__", topic);
                    body.put("__source__", DeviceUtils.getAllData().get("device_name"));
                    // Each default field is added to each record that lacks it, changing the
                    // records in place, so a batch kept after a failure already carries them.
                    for (Map.Entry<String, Object> value : ReportHelper.getDefaults().entrySet()) {
                        for (int i = 0; i < logs.length(); i++) {
                            JSONObject log = logs.getJSONObject(i);
                            if (!log.has(value.getKey())) {
                                log.put(value.getKey(), value.getValue());
                            }
                        }
                    }
                    body.put("__logs__", logs);
                    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                    URL url = new URL(NetworkChecker.serverUrl(sProjectUrl + "/logstores/" + logStore + "/track"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("x-log-apiversion", "0.6.0");
                    connection.setRequestProperty("x-log-bodyrawsize", String.valueOf(bytes.length));
                    // The signature covers the exact UTF-8 bytes written below, so the body must
                    // not change after signing.
                    connection.setRequestProperty("Authorization", "LOG " + sAccessKeyId + ":" + sign(bytes));
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    // Any status but 200 counts as a failure, and the batch is cached.
                    if (status != 200) {
                        throw new IllegalStateException("HTTP " + status);
                    }
                } catch (Exception e) {
                    LogUtils.i("Aliyun send failed: " + e);
                    keep(CACHED, topic, logStore, logs);
                }
            }
        });
    }

    private static String sign(byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(String.valueOf(sAccessKeySecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // NO_WRAP keeps the signature on one line, as a header value needs.
        return Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP);
    }

    /**
     * Synchronized so the worker thread and callers do not interleave a read and write of the same
     * queue and drop a batch.
     */
    private static synchronized void keep(String key, String topic, String logStore, JSONArray logs) {
        Context context = TrackSDK.getHostContext();
        if (context == null) {
            return;
        }
        try {
            String text = SpHelper.getString(context, key);
            JSONArray batches = text.isEmpty() ? new JSONArray() : new JSONArray(text);
            // A null store is kept as an empty string, which resend replaces with the default
            // store.
            batches.put(new JSONObject().put("topic", topic).put("store", logStore == null ? "" : logStore).put("logs", logs));
            SpHelper.putString(context, key, batches.toString());
        } catch (JSONException e) {
            LogUtils.i("Aliyun keep: " + e);
        }
    }
}
