/*
 * Runs HTTP or HTTPS requests off the main thread and delivers each outcome on the main thread.
 * One instance, built on first use, holds the application context, a pool of three worker threads
 * and a Handler bound to the main looper. enqueue hands a task to the pool. The task opens the
 * connection, sends the headers and body, reads the reply and parses it as JSON, then onSuccess or
 * onFail posts the callback through the Handler. A reply counts as success only when its JSON has
 * code 0. Static helpers install a default TLS socket factory and expose a hostname verifier that
 * defers to the platform one.
 */
package com.braletor.ads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.braletor.ads.Constant;
import com.braletor.ads.util.StreamUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkTools {

    /**
     * Kept in a volatile static so that the double-checked read in getSingleCase sees a fully
     * built instance.
     */
    private static volatile NetWorkTools mNetWorkTools;
    /**
     * Static, and set by the constructor, which the singleton runs once; it holds the application
     * context rather than the caller's.
     */
    private static Context mContext;
    /**
     * Fixed pool of three threads: at most three requests run at once, and later ones wait in the
     * pool's queue.
     */
    private ExecutorService mExecutorService;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever worker finished
     * the request.
     */
    private Handler mainHandler;

    /**
     * Double-checked lazy init on a volatile field; only the first caller's context is used, later
     * arguments are ignored.
     */
    public static NetWorkTools getSingleCase(Context mContext) {
        if (mNetWorkTools == null) {
            synchronized (NetWorkTools.class) {
                if (mNetWorkTools == null) {
                    mNetWorkTools = new NetWorkTools(mContext);
                }
            }
        }
        return mNetWorkTools;
    }

    /**
     * Called only from getSingleCase; the given context must be non-null, because
     * getApplicationContext is called on it.
     */
    private NetWorkTools(Context context) {
        mContext = context.getApplicationContext();
        mExecutorService = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true only when a context is present and an active network exists and reports itself
     * available; with no active network it returns false.
     */
    public boolean isNetworkConnected() {
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 是否有网络
     *
     * @return true or false
     */
    public boolean isNetWork() {
        // With no context set this returns true without checking. Otherwise a failed check shows a
        // Toast before returning false, so it belongs on a thread with a Looper, such as the main
        // thread.
        if (mContext != null && !isNetworkConnected()) {
            Toast.makeText(mContext, "没有网络", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * 异步请求
     *
     * @param request  请求Bean
     * @param callback
     */
    public void enqueue(final Request request, final Callback callback) {
        // The whole request runs on a pool thread. Any exception thrown inside ends in onFail
        // through the catch below, including a JSON reply that lacks code or message.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection mUrlConnection = null;
                try {
                    // target may swap in the scheme, host and port from the sdk.server property;
                    // the path and query of the request URL are kept.
                    URL url = target(request.url());
                    if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                        mUrlConnection = https;
                    } else {
                        mUrlConnection = (HttpURLConnection) url.openConnection();
                    }
                    //IO流
                    mUrlConnection.setDoInput(true);
                    // Output is enabled only for a request with a body, so GET goes out as GET.
                    mUrlConnection.setDoOutput(request.body() != null);
                    mUrlConnection.setRequestMethod(request.method());
                    //缓存
                    mUrlConnection.setUseCaches(false);
                    //超时时间
                    mUrlConnection.setConnectTimeout(50000);
                    mUrlConnection.setReadTimeout(10000);
                    //设置请求头
                    mUrlConnection.setRequestProperty(Constant.Content_Type, Constant.application_json);
                    if (request.headers() != null) {
                        Set<Map.Entry<String, String>> entrySet = request.headers().entrySet();
                        for (Map.Entry<String, String> mHeaderBean : entrySet) {
                            mUrlConnection.setRequestProperty(mHeaderBean.getKey(), mHeaderBean.getValue());
                        }
                    }
                    //设置数据请求体
                    mUrlConnection.connect();
                    if (request.body() != null) {
                        // getBytes encodes the body with the platform default charset.
                        mUrlConnection.getOutputStream().write(request.body().getBytes());
                        mUrlConnection.getOutputStream().flush();
                        mUrlConnection.getOutputStream().close();
                    }

                    JSONObject mJsonObject = null;
                    // getResponseCode blocks until the status line arrives.
                    int responseCode = mUrlConnection.getResponseCode();
                    Log.i("LogUtils", "ResponseCode = " + responseCode);
                    String mResponseString = "";
                    // Only status 200 reads the normal stream; every other status, including other
                    // 2xx codes, reads the error stream. When there is no error body,
                    // getErrorStream returns null, readStream fails, and the catch reports the
                    // failure with code -1.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        mResponseString = StreamUtils.readStream(mUrlConnection.getInputStream());
                    } else {
                        mResponseString = StreamUtils.readStream(mUrlConnection.getErrorStream());
                    }
                    // A reply that is not JSON leaves mJsonObject null, and the failure is then
                    // reported with the raw text and the HTTP status, e.g. an HTML page with
                    // status 502 gives onFail(page, 502).
                    try {
                        mJsonObject = new JSONObject(mResponseString);
                    } catch (JSONException mE) {
                        Log.i("LogUtils", "BaseResponse fail" + mE.getCause());
                        mE.printStackTrace();
                    }
                    if (mJsonObject != null) {
                        // The HTTP status is not checked here. A 500 whose JSON has code 0 still
                        // counts as success, and a 200 whose JSON has code 7 calls onFail with its
                        // message and 7.
                        if (mJsonObject.getInt("code") == 0) {
                            onSuccess(callback, mResponseString);
                        } else {
                            Log.i("LogUtils", "onFail : " + mResponseString);
                            onFail(callback, mJsonObject.getString("message"), mJsonObject.getInt("code"));
                        }
                    } else {
                        Log.i("LogUtils", "onFail : " + mResponseString);
                        onFail(callback, mResponseString, responseCode);
                    }
                    mUrlConnection.disconnect();
                } catch (Exception mE) {
                    // The connection is also released on error; mUrlConnection stays null when the
                    // failure happened before openConnection, e.g. when sdk.server is malformed.
                    if (mUrlConnection != null) {
                        mUrlConnection.disconnect();
                    }
                    // Timeouts get the fixed tip text and code from Constant; every other
                    // exception passes its own message, which may be null, with code -1.
                    if (mE instanceof SocketTimeoutException) {
                        onFail(callback, Constant.NETWORK_ERROR_TIPS, Constant.CONNECT_TIMEOUT);
                    } else {
                        onFail(callback, mE.getMessage(), -1);
                    }
                    Log.i("LogUtils", "onFail : " + mE.getMessage());
                    mE.printStackTrace();
                }
            }
        };
        // Returns at once; the request runs later on one of the pool threads.
        mExecutorService.execute(runnable);
    }

    /**
     * The request's URL with scheme, host and port taken from the JVM property sdk.server when it
     * is set; otherwise the URL as given.
     */
    private static URL target(URL url) throws MalformedURLException {
        // A missing or empty property leaves the URL untouched.
        String server = System.getProperty("sdk.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URL base = new URL(server);
        // The request's path and query, e.g. /ads?id=5, are kept behind the server's scheme, host
        // and port. A server given without a port yields -1, which means the scheme's default
        // port.
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), url.getFile());
    }

    /**
     * The callback must not be null, because it is dereferenced when the posted task runs on the
     * main thread.
     */
    private void onSuccess(final Callback mCallback, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(response);
            }
        });
    }

    /**
     * Posts the same way as onSuccess, carrying the message and code that enqueue chose.
     */
    private void onFail(final Callback mCallback, final String message, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFail(message, code);
            }
        });
    }

    /**
     * 使用系统默认的证书校验进行站点访问
     */
    public static void trustAllHosts() {
        // Null key and trust managers make SSLContext fall back to the default ones. Its factory
        // then becomes the default for HttpsURLConnection objects created after this call; a
        // failure is only printed.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Captured at class load, so it is the verifier in effect at that moment, whatever
     * setDefaultHostnameVerifier calls come later.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Passes each check to PLATFORM_VERIFIER, so hostnames are verified as the platform default
     * verifier does.
     */
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String mHostname, SSLSession mSession) {
            return PLATFORM_VERIFIER.verify(mHostname, mSession);
        }
    };

}
