/*
 * Bridges a purchase request from the caller to either the Google pay flow or the MyCard flow,
 * talking to the rest of the app through the event bus. buy stores the caller's JSON and opens the
 * PayTypeManager chooser. The user's choice sets curPayType and posts the amended order JSON as
 * event 1111. The created order comes back as event 1106, is kept in mOrder and dispatched by pay
 * according to curPayType. Results arrive through the Google verify listener or MyCardHelper's
 * listener, and failures are reported through mPayListener.payFail, with onPayFail also sending a
 * broadcast.
 */
package com.braletor.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fennotec.sdk.GooglePaySDK;
import com.fennotec.sdk.googlepay.GooglePayUtil;
import com.fennotec.sdk.googlepay.GooglePayVerifyListener;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GooglePurchaseManager extends CommonPurchase {

    private MyCardHelper myCardHelper;
    private PayTypeManager payTypeManager;

    /**
     * Pay type picked in the chooser. It stays 0 until onChoose runs, and pay falls to its
     * "unknown pay type" branch for any value other than GOOGLEPAY or MYCARD.
     */
    private int curPayType;
    /**
     * The caller's order JSON with its original camelCase keys. onChoose rewrites it with payment
     * fields, and the cancel paths read iapId and cpOrderId back from it.
     */
    private String buyOriJson;
    /**
     * Order parsed from event 1106. It is null until then, which onPayFail and alreadyJump check
     * for.
     */
    private Order mOrder;

    /**
     * Registers the Google verify listener and builds both helpers. onEvent, buy and pay use
     * payTypeManager and myCardHelper, so this must run before them.
     */
    @Override
    public void initSdk(Activity activity) {
        super.initSdk(activity);
        LogUtils.i("GooglePurchaseManager--initSdk");
        GooglePaySDK.getInstance().init(mActivity);
        initPayListener();
        payTypeManager = new PayTypeManager(activity, new PayTypeManager.ChooseListener() {
            @Override
            public void onChoose(int type, Object extra) {
                // For GOOGLEPAY only paymentType is added. For MYCARD the extra is the local
                // amount from the confirmation page, stored as realCurrencyAmount with currency
                // TWD; for example, {"iapId":"a"} with extra 15000 gains "realCurrencyType":"TWD",
                // "realCurrencyAmount":15000 and "paymentType":"mycard_pay". If the JSON can't be
                // parsed, buyOriJson is posted unchanged.
                curPayType = type;
                switch (type) {
                    case PayTypeManager.GOOGLEPAY:
                        try {
                            JSONObject orderJson = new JSONObject(buyOriJson);
                            orderJson.put("paymentType", "google_pay");
                            buyOriJson = orderJson.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case PayTypeManager.MYCARD:
                        try {
                            JSONObject orderJson = new JSONObject(buyOriJson);
                            orderJson.put("realCurrencyType", "TWD");
                            orderJson.put("realCurrencyAmount", extra);
                            orderJson.put("paymentType", "mycard_pay");
                            buyOriJson = orderJson.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Posted for any type, unchanged when the type matched no case. onEvent handles
                // the reply as 1106 (logged as order created) or 1109 (logged as order failed).
                EventBus.getInstance().postEvent(1111, buyOriJson);
            }

            @Override
            public void onClose() {
                // Closing the chooser reports a cancel carrying the ids from buyOriJson. If that
                // JSON can't be parsed, empty ids are sent instead.
                if (mPayListener != null) {
                    try {
                        JSONObject orderJson = new JSONObject(buyOriJson);
                        mPayListener.payFail(getPayMessage(orderJson.optString("iapId"), "", -1, "cancel", orderJson.optString("cpOrderId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPayListener.payFail(getPayMessage("", "", -1, "cancel", ""));
                    }
                }
            }
        });
        myCardHelper = new MyCardHelper(activity, new MyCardHelper.PayListener() {
            @Override
            public void alreadyJump() {
                LogUtils.i(getClass().getName() + " mycard alreadyJump");
                // Once the user has been sent to the MyCard page the overlay is removed. Without a
                // created order there is no id to query, so nothing is scheduled.
                payTypeManager.dismiss();
                if(mOrder == null){
                    return;
                }
                // The id is captured now, so a later order replacing mOrder doesn't change which
                // order the delayed event 1104 asks about 20 seconds later.
                final String queryOrderId = mOrder.getOrderId();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("jk_order_id", queryOrderId);
                        EventBus.getInstance().postEvent(1104, params);
                    }
                }, 20000L);
            }

            @Override
            public void fail(String msg) {
                LogUtils.i(getClass().getName() + " mycard onFail\uff1a" + msg + " " + String.valueOf(mOrder));
                // The overlay is removed first, then onPayFail reports with mOrder's ids, or with
                // the message "fail" when there is no order.
                payTypeManager.dismiss();
                onPayFail(msg);
            }
        });
    }

    private void initPayListener() {
        GooglePayUtil.setGooglePayVerifyListener(new GooglePayVerifyListener() {
            @Override
            public void onSuccess(String orderData, final String queryOrderId) {
                LogUtils.d("GooglePurchaseManager--initPayListener--onSuccess--");
                // An empty order id stops here, posting no event and reporting nothing to
                // mPayListener.
                if (TextUtils.isEmpty(queryOrderId)) {
                    LogUtils.e(getClass().getName() + " orderId is null ???");
                    return;
                }
                //Google pay success
                try {
                    // getString throws when the signature or purchase data is missing, which skips
                    // both events; only the stack trace is printed.
                    JSONObject jsonObject = new JSONObject(orderData);
                    JSONObject data = new JSONObject();
                    data.put("JK_PAY_TYPE", 1);
                    data.put("inapp_data_signature", jsonObject.getString("inapp_data_signature"));
                    data.put("inapp_purchase_data", jsonObject.getString("inapp_purchase_data"));
                    data.put("product_type", jsonObject.optString("product_type", "1"));
                    data.put("order_id", queryOrderId);
                    Map<String, Object> params = new HashMap<>();
                    params.put("orderInfo", data.toString());
                    EventBus.getInstance().postEvent(1102, params);
                    // A missing product_type counts as "1". Only that type triggers the follow-up
                    // event 1104, 1.5 seconds later, for the same order id.
                    if (jsonObject.optString("product_type", "1").equals("1")) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, Object> params1 = new HashMap<>();
                                params1.put("jk_order_id", queryOrderId);
                                EventBus.getInstance().postEvent(1104, params1);
                            }
                        }, 1500L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                LogUtils.d("GooglePurchaseManager--initPayListener--onFail--Google\u652f\u4ed8\u5931\u8d25\uff1a" + msg + " " + String.valueOf(mOrder));
                //Google pay fail
                EventBus.getInstance().postEvent(1202);
                onPayFail(msg);
            }
        });
    }

    @Override
    public void onEvent(int what, Object data) {
        super.onEvent(what, data);
        switch (what) {
            case 1105:
                LogUtils.i(getClass().getName() + "--THIRD_LOGIN_SUCCESS === ");
                // new Handler() binds to the looper of the thread delivering the event, so that
                // thread needs one. History purchases are consumed 2 seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GooglePaySDK.getInstance().consumeHistoryPurchases();
                    }
                }, 2000L);
                EventBus.getInstance().postEvent(1202);
                break;

            case 1106:
                // Data that isn't a String is ignored, leaving mOrder as it was.
                if (data instanceof String) {
                    LogUtils.d(getClass().getName() + "--THIRD_CREATE_ORDER_SUCCESS === ");
                    // The parsed order replaces mOrder before pay, so onPayFail and alreadyJump
                    // see this order.
                    mOrder = JsonUtils.fromJson(data.toString(), Order.class);
                    pay(mOrder);
                }
                break;

            case 1109:
                LogUtils.d(getClass().getName() + "--THIRD_CREATE_ORDER_FAIL === ");
                // Same cancel report as onClose, but the chooser has to be removed here, because
                // no close button was pressed.
                payTypeManager.dismiss();
                if (mPayListener != null) {
                    try {
                        JSONObject orderJson = new JSONObject(buyOriJson);
                        mPayListener.payFail(getPayMessage(orderJson.optString("iapId"), "", -1, "cancel", orderJson.optString("cpOrderId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPayListener.payFail(getPayMessage("", "", -1, "cancel", ""));
                    }
                }
                break;

            case 1201:
                LogUtils.i(getClass().getName() + "--GET_PHONE_INFO === ");
                // Both helpers get the same base request string. PayTypeManager uses it to fetch
                // the available pay modes, so the chooser shows no pay buttons until that request
                // succeeds.
                myCardHelper.setBaseReq(String.valueOf(data));
                payTypeManager.setBaseReq(String.valueOf(data));
                break;

        }
    }

    @Override
    public void buy(final String orderJson) {
        // Posted to the main looper because the chooser adds a window and views, which Android
        // only allows on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(getClass().getName() + " buy");
                buyOriJson = orderJson;
                try {
                    JSONObject temp = new JSONObject(orderJson);
                    JSONObject order = new JSONObject();
                    // Keys are converted from camelCase to snake_case before mapping to Order.
                    // Each upper-case letter becomes an underscore plus its lower-case form, so
                    // "cpOrderId" becomes "cp_order_id" and "iapId" becomes "iap_id". Values are
                    // copied unchanged.
                    Iterator<String> it = temp.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        StringBuilder buf = new StringBuilder();
                        for (int i = 0; i < key.length(); i++) {
                            if(!Character.isUpperCase(key.charAt(i))){
                                buf.append(key.charAt(i));
                            }else{
                                buf.append('_').append(Character.toLowerCase(key.charAt(i)));
                            }
                        }
                        order.put(buf.toString(), temp.get(key));
                    }
                    // Only the chooser gets the converted Order; buyOriJson keeps the original
                    // keys.
                    payTypeManager.show(JsonUtils.fromJson(order.toString(), Order.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void pay(Order order) {
        LogUtils.i(getClass().getName() + "pay google:" + order.getIapId());
        // For Google pay the overlay is removed and the purchase launched with the order's ids,
        // with the product type passed as a string (1 becomes "1"). For MyCard the overlay stays,
        // showing the loading view, until MyCardHelper calls alreadyJump or fail.
        switch (curPayType) {
            case PayTypeManager.GOOGLEPAY:
                payTypeManager.dismiss();
                GooglePaySDK.getInstance().launchPurchase(mActivity, order.getIapId(), order.getProductType() + "", order.getOrderId(),
                        order.getCpOrderId(), order.getServerId());
                break;
            case PayTypeManager.MYCARD:
                myCardHelper.pay(order.getRealCurrencyAmount(), order);
                break;
            default:
                if (mPayListener != null) {
                    mPayListener.payFail(getPayMessage(order.getIapId(), order.getOrderId(), -1, "unknown pay type", order.getCpOrderId()));
                }
                break;
        }
    }

    private void onPayFail(String msg) {
        // The broadcast fields fall back to "", "USD" and 0 when no order has been created yet.
        Bundle analyticsParams = new Bundle();
        analyticsParams.putString("content_id", mOrder == null ? "" : mOrder.getIapId());
        analyticsParams.putInt("content_num", 1);
        analyticsParams.putString("currency", mOrder == null ? "USD" : mOrder.getRealCurrencyType());
        analyticsParams.putInt("currency_amount", mOrder == null ? 0 : mOrder.getRealCurrencyAmount());
        Intent intent = new Intent();
        intent.setAction("com.bradedex.action.purchasefail");
        intent.putExtras(analyticsParams);
        mActivity.sendBroadcast(intent);
        // With an order, the failure carries the given message. Without one, the message is
        // replaced by "fail" and the ids are empty.
        if (mPayListener != null) {
            if(mOrder != null) {
                mPayListener.payFail(getPayMessage(mOrder.getIapId(), mOrder.getOrderId(), -1, msg, mOrder.getCpOrderId()));
            }else{
                mPayListener.payFail(getPayMessage("", "", -1, "fail", ""));
            }
        }
    }

    @Override
    public boolean isBradedex() {
        return true;
    }
}
