/*
 * Exposes network state and sends JSON POSTs for the account SDK. One instance, holding the
 * application context, a main-looper handler and a cached thread pool, serves every caller.
 * enqueue runs post on a pool thread, reads code, msg and data from the reply, then posts exactly
 * one callback to the main thread. post sends to serverUrl's address, sets the key header and any
 * extra headers, and turns an HTTP status of 400 or above into an exception. isConnected,
 * isAvailable and checkNetwork read the active network from the connectivity service.
 */
package com.evlato.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evlato.sdk.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network state, and the account SDK's HTTP: each request is a JSON POST on a worker thread whose
 * answer comes back on the main looper. The server replies {"code":0,"msg":"","data":{...}}: code
 * 0 hands on data, any other code is a failure with msg. When the JVM property sdk.server is set,
 * requests go to its scheme, host and port instead of their own.
 */
public class NetworkChecker {

    /**
     * Created on the first getInstance call and kept for the whole process.
     */
    private static NetworkChecker instance;

    private final Context appContext;
    /**
     * Every callback is posted through this handler, so callers can touch views in them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Threads are made as needed, so requests run in parallel and their callbacks may arrive in
     * any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private NetworkChecker(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service or no active network counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /** Whether connected; tells the user when not. */
    public boolean checkNetwork() {
        boolean connected = isConnected();
        if (!connected) {
            // Only the not-connected case shows a message.
            Toast.makeText(appContext, "Network is not Connected", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public void execute(Request request, NetworkCallback callback) {
        // Same as enqueue: it returns at once, and the answer comes later on the main thread.
        enqueue(request, callback);
    }

    public void enqueue(final Request request, final NetworkCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // data stays null unless the code is 0, and a null data selects onFailure below.
                String data = null;
                String error;
                int code;
                try {
                    JSONObject reply = new JSONObject(post(request));
                    // A reply without a code gets -1, so it fails.
                    code = reply.optInt("code", -1);
                    error = reply.optString("msg", "");
                    if (code == 0) {
                        Object value = reply.opt("data");
                        // A code-0 reply with no data, or a null data, gives "{}". For example
                        // {"code":0} calls onSuccess("{}"), while {"code":3,"msg":"x"} calls
                        // onFailure("x", 3).
                        data = value == null || value == JSONObject.NULL ? "{}" : value.toString();
                    }
                } catch (Exception e) {
                    LogUtils.i("request " + request.url + " failed: " + e);
                    // Timeouts, HTTP errors and bad JSON all end here with code -1. A null message
                    // becomes the text "null".
                    code = -1;
                    error = String.valueOf(e.getMessage());
                }
                // Final copies so the main-thread Runnable can capture them.
                final String result = data;
                final String message = error;
                final int errCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(message, errCode);
                        }
                    }
                });
            }
        });
    }

    private static String post(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(request.url)).openConnection();
        // Each phase, connecting and reading, gets its own 10-second limit.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (request.key != null) {
            connection.setRequestProperty("X-Request-Key", request.key);
        }
        // Added after the fixed headers, so an extra header with the same name replaces
        // Content-Type or X-Request-Key.
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Reads the error stream from a 400-or-above status, which may be null.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the buffer is never empty, so 0 never
            // occurs.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        // The error body is read but dropped; the exception carries only the status, for example
        // "HTTP 500".
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    /** The URL with scheme, host and port taken from sdk.server when that is set. */
    public static String serverUrl(String url) {
        // This is a JVM system property, not an app setting.
        String server = System.getProperty("sdk.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        // path is where the path begins after the host, or -1 when there is no scheme or no path.
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
