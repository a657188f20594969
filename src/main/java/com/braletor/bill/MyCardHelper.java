/*
 * Starts a card payment for a server order: pay copies the stored base request, adds the client
 * event time, its signature, the order id and the amount, and POSTs it to the gateway's trade path
 * for this app and platform. A good answer carries a pay URL that is opened with a view intent.
 * Any failure, whether in building the body, in the call or in reading the answer, goes to
 * PayListener.fail. setBaseReq must run before pay.
 */
package com.braletor.bill;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.braletor.ads.network.Callback;
import com.braletor.ads.network.NetWorkTools;
import com.braletor.ads.network.Request;
import com.braletor.ads.util.SecretUtil;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.config.PlatformConfig;

import org.json.JSONObject;

/**
 * MyCard payment: asks the pay gateway for a MyCard trade for the server order and sends the
 * player to MyCard's payment page. The request carries the base request, signed like the pay-mode
 * request (app_id plus event_time_client, keyed by app_key).
 */
public class MyCardHelper {

    private final Activity mActivity;
    private final PayListener mPayListener;
    /**
     * The base request JSON, which must hold app_id; while it is unset or unreadable, pay reports
     * "no base request".
     */
    private String baseReq;

    public MyCardHelper(Activity activity, PayListener payListener) {
        mActivity = activity;
        mPayListener = payListener;
    }

    public void setBaseReq(String baseReq) {
        this.baseReq = baseReq;
    }

    /** amount: the TWD amount in cents the player confirmed. */
    public void pay(int amount, Order order) {
        JSONObject body;
        try {
            body = new JSONObject(baseReq);
            // Seconds, not milliseconds; the signature is HMAC-SHA1 keyed by app_key over app_id
            // followed by this time, so app_id "10" at 1234567890 signs "101234567890".
            long eventTime = System.currentTimeMillis() / 1000;
            body.put("event_time_client", eventTime);
            body.put("signature", SecretUtil.hmacSHA1(PlatformConfig.getInstance().get("app_key"),
                    body.getString("app_id") + eventTime));
            body.put("order_id", order.getOrderId());
            body.put("amount", amount);
        } catch (Exception e) {
            mPayListener.fail("no base request");
            return;
        }
        Request request = new Request.Builder("https://api.paygateway.example/v2/commonServer/mycard/trade/"
                + body.optString("app_id") + "/" + body.optString("platform_id"))
                .method("POST")
                .addBody(body.toString())
                .build();
        NetWorkTools.getSingleCase(mActivity).enqueue(request, new Callback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.i("MyCardHelper trade: " + response);
                try {
                    // The answer must hold data.pay_url; a missing key or a non-JSON answer
                    // throws, and fail gets the exception text, or "null" when it has none.
                    String payUrl = new JSONObject(response).getJSONObject("data").getString("pay_url");
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                    // Reached only after startActivity returned, so a device with no app to view
                    // the URL reports fail instead.
                    mPayListener.alreadyJump();
                } catch (Exception e) {
                    mPayListener.fail(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFail(String msg, int code) {
                mPayListener.fail(msg);
            }
        });
    }

    public interface PayListener {
        void alreadyJump();

        void fail(String msg);
    }
}
