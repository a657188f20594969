package com.quanorix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.braletor.ads.config.TrackSdkConfig;
import com.evlato.sdk.TrackSDK;
import com.quanorix.listener.IdCardVerificationResultListener;
import com.quanorix.listener.IsVerificationResultListener;
import com.quanorix.listener.PayRecordListener;
import com.quanorix.listener.ThirdVerificationResultListener;
import com.quanorix.listener.VerificationResultListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the real-name verification server: verification status, ID card check, third-party
 * verification, play-time heartbeat, pay records and events. Each request is a JSON POST sent on
 * a worker thread, carrying the app's ids, the player's open id and the device id. Answers come
 * back on the main looper; a listener given through a setter is read when its answer arrives,
 * because the callers set it after sending the request. An answer is a success when the server
 * says code 0; a request that fails on the way is reported with code -4.
 */
public class Initialization {
    private static final String TAG = "Initialization";
    /** The verification server. The JVM property sdk.server (scheme, host and port) replaces it. */
    private static final String SERVER = "https://api.realname.example";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so requests run one at a time in the order they were sent.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "verification");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile because the worker thread reads what init and setOpenId write on the caller's
     * thread. A null value makes JSONObject.put drop the key, so an unset field is left out of the
     * body.
     */
    private static volatile String appId, channelId, distributorId, deviceId, openId;

    /**
     * Not volatile, and read on the main looper when an answer arrives. Set them on the main
     * thread.
     */
    private static IsVerificationResultListener isVerificationResultListener;
    private static VerificationResultListener verificationResultListener;
    private static ThirdVerificationResultListener thirdVerificationResultListener;
    private static PayRecordListener payRecordListener;

    /** Reads the app's ids from TrackSdkConfig.properties and the device id. */
    @SuppressLint("HardwareIds")
    public static void init(Context context) {
        TrackSdkConfig config = TrackSdkConfig.getInstance();
        // Passes the application context, not the activity.
        config.init(context.getApplicationContext());
        appId = config.get(TrackSdkConfig.APP_ID);
        channelId = config.get(TrackSdkConfig.CHANNEL_ID);
        distributorId = config.get(TrackSdkConfig.DISTRIBUTOR_ID);
        // ANDROID_ID. From Android 8 on it differs per app signing key, user and device.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The logged-in player, or null after logout. */
    public static void setOpenId(String id) {
        // Read when a request is sent, not when it is queued. A queued request that runs after a
        // change carries the new id.
        openId = id;
    }

    public static void setIsVerificationResultListener(IsVerificationResultListener listener) {
        isVerificationResultListener = listener;
    }

    /**
     * Kept for verification results that no other listener reports; the ID card check reports to
     * its own listener.
     */
    public static void setVerificationResultListener(VerificationResultListener listener) {
        verificationResultListener = listener;
    }

    public static void setThirdVerificationResultListener(ThirdVerificationResultListener listener) {
        thirdVerificationResultListener = listener;
    }

    public static void setPayRecordListener(PayRecordListener listener) {
        payRecordListener = listener;
    }

    /** The player's verification status, to the IsVerificationResultListener set. */
    public static void isRealNameVerification() {
        request("/realname/status", (code, msg, body) -> {
            // Read when the answer arrives, so a listener set just after the call still gets it.
            // With none set, the answer is dropped.
            IsVerificationResultListener listener = isVerificationResultListener;
            if (listener != null) {
                if (code == 0) {
                    listener.onSuccess(body);
                } else {
                    listener.onFail(msg, code);
                }
            }
        });
    }

    /** The player's verification status, to the given listener. */
    public static void getVerificationInfo(final IsVerificationResultListener listener) {
        request("/realname/status", (code, msg, body) -> {
            if (code == 0) {
                // The listener must not be null: it is called on the main looper and would throw
                // there.
                listener.onSuccess(body);
            } else {
                listener.onFail(msg, code);
            }
        });
    }

    /**
     * The listener must not be null. The fields go in the body as name and id_card.
     */
    public static void idCardVerification(String name, String idCard, final IdCardVerificationResultListener listener) {
        request("/realname/idcard", (code, msg, body) -> {
            if (code == 0) {
                listener.onSuccess(body);
            } else {
                listener.onFail(msg, code);
            }
        }, "name", name, "id_card", idCard);
    }

    /** A channel verified the player with this age. */
    public static void thirdVerificationInfo(int age) {
        request("/realname/third", Initialization::thirdResult, "age", age);
    }

    /** A channel verified the player under this pi. */
    public static void thirdVerificationPi(String pi) {
        request("/realname/third", Initialization::thirdResult, "pi", pi);
    }

    private static void thirdResult(int code, String msg, String body) {
        // Read when the answer arrives. With none set, third-party results are dropped.
        ThirdVerificationResultListener listener = thirdVerificationResultListener;
        if (listener != null) {
            if (code == 0) {
                listener.onSuccess(body);
            } else {
                listener.onFail(msg, code);
            }
        }
    }

    /** The player's pay records, to the PayRecordListener set. */
    public static void getPayRecord() {
        request("/pay/records", (code, msg, body) -> {
            PayRecordListener listener = payRecordListener;
            // Only code 0 reaches the listener. Failures are not reported.
            if (code == 0 && listener != null) {
                listener.get(body);
            }
        });
    }

    /** Tells the server that the player is still playing; it counts the time between beats. */
    public static void getBehaviourJump() {
        // Has no reply, so a failure shows only in the log.
        request("/behaviour/heartbeat", null);
    }

    public static void addPayRecord(String orderId, int amount, String currency, String extra1, String payType,
                                    String goodsName, String goodsId, String extra2) {
        request("/pay/record/add", null, "order_id", orderId, "amount", amount, "currency", currency, "extra1", extra1,
                "pay_type", payType, "goods_name", goodsName, "goods_id", goodsId, "extra2", extra2);
    }

    /** An event: its id and, when given, its JSON text. */
    public static void customizeEvent(Object... args) {
        // A missing arg is null and left out of the body. A third or later arg is ignored.
        request("/event", null, "event_id", args.length > 0 ? args[0] : null, "ext", args.length > 1 ? args[1] : null);
    }

    public static void startUserCenter() {
        TrackSDK.startUserCenter();
    }

    private interface Reply {
        void on(int code, String msg, String body);
    }

    /** Posts the fields (name, value, ...) and hands the answer to the reply on the main looper. */
    private static void request(final String path, final Reply reply, final Object... fields) {
        executor.execute(() -> {
            int code;
            String msg;
            String body = null;
            try {
                JSONObject json = new JSONObject();
                json.put("app_id", appId).put("channel_id", channelId).put("distributor_id", distributorId)
                        .put("open_id", openId).put("device_id", deviceId);
                // Fields are taken as name and value pairs. An odd last field is ignored, and a
                // non-String name throws and is reported as -4.
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    json.put((String) fields[i], fields[i + 1]);
                }
                // An empty property counts as unset. The path is appended as it is, so the value
                // must not end in a slash.
                String local = System.getProperty("sdk.server");
                URL url = new URL((local == null || local.isEmpty() ? SERVER : local) + path);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Only a 200 is parsed. Any other status becomes the code, with no body: 500 gives
                // code 500 and msg "HTTP 500".
                if (status == HttpURLConnection.HTTP_OK) {
                    body = read(connection.getInputStream());
                    JSONObject answer = new JSONObject(body);
                    // A 200 whose JSON lacks code throws, so it is reported as -4 but still hands
                    // over the body read so far.
                    code = answer.getInt("code");
                    msg = answer.optString("msg");
                } else {
                    // A status is never 0, so a non-200 never counts as a success.
                    code = status;
                    msg = "HTTP " + status;
                }
                connection.disconnect();
            } catch (Exception e) {
                // -4 covers every local failure: no connection, a timeout, unreadable JSON or a
                // missing code.
                code = -4;
                msg = e.toString();
            }
            Log.d(TAG, path + " -> " + code + " " + msg);
            if (reply != null) {
                final int answerCode = code;
                final String answerMsg = msg;
                final String answerBody = body;
                // Every reply, success or failure, runs on the main looper.
                mainHandler.post(() -> reply.on(answerCode, answerMsg, answerBody));
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream. A blocking stream does not return 0 for a
        // non-empty buffer.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
