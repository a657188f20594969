package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.event.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the billing front ends that the facade builds by name. It keeps the activity, listens on
 * the engine bus for the events a front end answers (1105 login, 1106 order created, 1109 order
 * failed, 1201 base request) and hands failures to the pay listener as JSON messages.
 */
public abstract class CommonPurchase implements EventListener {

    /**
     * These are the only ids registered for a front end. Any other id must be registered by the
     * front end itself.
     */
    private static final int[] EVENTS = {1105, 1106, 1109, 1201};

    protected Activity mActivity;
    protected PayListener mPayListener;

    /**
     * This must run before buy, since mActivity stays null until then.
     */
    public void initSdk(Activity activity) {
        mActivity = activity;
        // The pay-mode request is signed with app_key, so the config must be read first.
        TrackSdkConfig.getInstance().init(activity.getApplicationContext());
        // addListener skips a listener already on the list, so calling initSdk again does not
        // double deliveries.
        for (int id : EVENTS) {
            EventBus.getInstance().addListener(id, this);
        }
    }

    public void setPayListener(PayListener listener) {
        mPayListener = listener;
    }

    /** The result message: {iap_id, order_id, code, message, cp_order_id}. */
    protected String getPayMessage(String iapId, String orderId, int code, String msg, String cpOrderId) {
        // JSONObject.put with a null value leaves that key out, so a null argument is absent from
        // the message.
        JSONObject message = new JSONObject();
        try {
            message.put("iap_id", iapId);
            message.put("order_id", orderId);
            message.put("code", code);
            message.put("message", msg);
            message.put("cp_order_id", cpOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    /** The bus events the front end registered for; the front end answers each one. */
    @Override
    public void onEvent(int what, Object data) {
    }

    /** Starts buying the item of the order JSON (camelCase keys). */
    public abstract void buy(String orderJson);

    /**
     * This is false here; subclasses may override it.
     */
    public boolean isBradedex() {
        return false;
    }

    public interface PayListener {
        void payFail(String msg);
    }
}
