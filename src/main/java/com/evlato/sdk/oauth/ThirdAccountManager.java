/*
 * Sends a partner token to the platform login URL and reports the outcome only through the event
 * bus. login builds the JSON body by hand with action, type, token, timestamp and sign. It then
 * enqueues the request on NetworkChecker, whose callbacks run on the main thread. Both outcomes
 * post an AbTestHolder tagged "loginThird", so listeners tell success from failure by its code: 0
 * for success, anything else for failure.
 */
package com.evlato.sdk.oauth;

import android.content.Context;

import com.evlato.sdk.api.ApiPaths;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.model.bean.AbTestHolder;
import com.evlato.sdk.network.NetworkCallback;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.network.Request;
import com.evlato.sdk.utils.Crypto;
import com.evlato.sdk.utils.DeviceUtils;
import com.evlato.sdk.utils.TimeUtils;
import com.google.gson.JsonObject;

/**
 * Login with a token a partner platform issued. The result goes on the bus as "loginThird": code
 * 0 and the server's answer, or the error code and message.
 */
public class ThirdAccountManager {

    /**
     * Holds the application context of the first caller only.
     */
    private static ThirdAccountManager instance;
    private final Context appContext;

    private ThirdAccountManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ThirdAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdAccountManager(context);
        }
        return instance;
    }

    public void login(String token) {
        // One timestamp feeds both the body and the sign, so the two always agree.
        long timestamp = TimeUtils.currentUnixSeconds();
        JsonObject body = new JsonObject();
        body.addProperty("action", "account_login");
        // Type code 102 marks this as a login with a partner token.
        body.addProperty("type", 102);
        body.addProperty("token", token);
        body.addProperty("timestamp", timestamp);
        // Signs the app id followed by the timestamp, keyed by the app key. For app id "A1" at 123
        // seconds, the signed text is "A1123"; surrounding whitespace is trimmed off the sign.
        body.addProperty("sign", Crypto.sign(DeviceUtils.getAppKey(), DeviceUtils.getAppId() + String.valueOf(timestamp)).trim());
        Request request = new Request.RequestBuilder(ApiPaths.PLATFORM_LOGIN_URL)
                .key(ApiEndpoints.REQUEST_KEY)
                .body(body.toString())
                .build();
        NetworkChecker.getInstance(appContext).enqueue(request, new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                // rsp is the reply's data as text, "{}" when it had none. A server code of 0 is
                // what reaches this line, so 0 here always means success.
                EventBus2.getDefault().post(new AbTestHolder<>(0, rsp), "loginThird");
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                // errCode is the server's nonzero code, or -1 for transport and parse failures.
                EventBus2.getDefault().post(new AbTestHolder<>(errCode, errMsg), "loginThird");
            }
        });
    }
}
