/*
 * Each public request builds a JSON body through signed (action name, numeric type, uid, timestamp
 * and its signature), adds its own fields and hands it to send. send attaches the current user's
 * bearer token and queues the request on NetworkChecker. Answers never return to the caller: the
 * callbacks post them on EventBus2, so screens learn the outcome by subscribing to the bus names.
 * The only state kept between calls is the purchase archive in preferences, which verifyPurchase
 * appends to and fetchArchive resends entry by entry. dropFromArchive rewrites the archive without
 * an order once the server accepts it.
 */
package com.evlato.sdk.oauth.pay;

import android.content.Context;
import android.os.Bundle;

import com.evlato.sdk.api.ApiPaths;
import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.model.bean.AbTestHolder;
import com.evlato.sdk.network.NetworkCallback;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.network.Request;
import com.evlato.sdk.oauth.OAuthManager;
import com.evlato.sdk.purchase.PurchaseInfo;
import com.evlato.sdk.purchase.PurchaseList;
import com.evlato.sdk.purchase.PurchaseRequest;
import com.evlato.sdk.utils.Crypto;
import com.evlato.sdk.utils.DeviceUtils;
import com.evlato.sdk.utils.JsonUtils;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.SpHelper;
import com.evlato.sdk.utils.TimeUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders on the SDK's order server for the logged-in user: create (answer on the bus as
 * "selectThirdPay"), verify and query ("payListener" with KEY_PAY_TYPE, KEY_PAY_CODE and
 * KEY_MESSAGE; code 0 is paid), the subscription list ("subscribeListener"), and the store
 * purchases archived on the device (preference "purchase_archive", a PurchaseList), verified again
 * after each login and dropped once the server accepts them.
 */
public class PaymentManager {

    /**
     * Preference key under which the archive is stored as the Gson JSON text of a PurchaseList.
     */
    private static final String ARCHIVE = "purchase_archive";
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one manager.
     */
    private static PaymentManager instance;
    private final Context appContext;

    private PaymentManager(Context context) {
        // Keeps the application context, so holding the singleton does not keep an activity alive.
        appContext = context.getApplicationContext();
    }

    public static synchronized PaymentManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentManager(context);
        }
        return instance;
    }

    /**
     * The arguments are copied one to one into the create_order body after the signed fields, and
     * nothing is checked here. A null string goes into the body as JSON null, since Gson's
     * addProperty stores it that way.
     */
    public void launchPurchase(String appKey, String pid, String cpExt, int canInit, String mercId, int realAmount,
                               String realCur, String orderType, String extra, int platform, int signType,
                               int version, String payChannels, String businessBody) {
        JsonObject body = signed("create_order", 201);
        body.addProperty("app_key", appKey);
        body.addProperty("pid", pid);
        body.addProperty("cp_ext", cpExt);
        body.addProperty("can_init", canInit);
        body.addProperty("merc_id", mercId);
        body.addProperty("real_amount", realAmount);
        body.addProperty("real_currency", realCur);
        body.addProperty("order_type", orderType);
        body.addProperty("extra", extra);
        body.addProperty("platform", platform);
        body.addProperty("sign_type", signType);
        body.addProperty("version", version);
        body.addProperty("pay_channels", payChannels);
        body.addProperty("business_body", businessBody);
        send(ApiPaths.CREATE_ORDER_URL, body.toString(), new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                // Success posts code 0 with the raw response text, and failure posts the network
                // error code with its message. A "selectThirdPay" subscriber tells the two apart
                // by the holder's first value.
                EventBus2.getDefault().post(new AbTestHolder<>(0, rsp), "selectThirdPay");
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                EventBus2.getDefault().post(new AbTestHolder<>(errCode, errMsg), "selectThirdPay");
            }
        });
    }

    public void verifyPayment(String orderId) {
        JsonObject body = signed("order_verify", 202);
        body.addProperty("order_id", orderId);
        // Pay type 0 is fixed for verification, so listeners see KEY_PAY_TYPE 0 whatever kind of
        // order it was.
        send(ApiPaths.ORDER_COMMON_PAY_VERIFY_URL, body.toString(), payResult(0));
    }

    public void queryOrder(String orderId, int payType, String source) {
        JsonObject body = signed("order_query", 203);
        body.addProperty("order_id", orderId);
        body.addProperty("source", source);
        // The caller's payType is echoed back in KEY_PAY_TYPE, so a single "payListener"
        // subscriber can match each answer to the query that asked for it.
        send(ApiPaths.ORDER_QUERY_URL, body.toString(), payResult(payType));
    }

    public void querySubscriptionList(String source) {
        JsonObject body = signed("order_list", 204);
        body.addProperty("source", source);
        // Both outcomes post only a message on "subscribeListener", with no code, so success and
        // failure reach the listener in the same shape.
        send(ApiPaths.ORDER_LIST_URL, body.toString(), new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                postSubscriptions(rsp);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                postSubscriptions(errMsg);
            }
        });
    }

    /**
     * Sends every archived purchase as its own order_verify request (type 205). The archive is
     * left untouched until a success answer comes back for an entry.
     */
    public void fetchArchive() {
        String text = SpHelper.getString(appContext, ARCHIVE);
        if (text.isEmpty()) {
            return;
        }
        // Text that parses to null, or an archive without a purchases list, ends the call without
        // any request.
        PurchaseList archive = JsonUtils.getGson().fromJson(text, PurchaseList.class);
        if (archive == null || archive.getPurchases() == null) {
            return;
        }
        for (final PurchaseInfo info : new ArrayList<>(archive.getPurchases())) {
            PurchaseRequest request = new PurchaseRequest();
            request.setAction("order_verify");
            request.setType(205);
            // Each entry gets its own timestamp and signature, taken when its request is built, as
            // signed does for the other requests.
            long timestamp = TimeUtils.currentUnixSeconds();
            request.setTimestamp(timestamp);
            request.setSign(sign(timestamp));
            request.setOrderId(info.getOrderId());
            request.setProductType(info.getProductType());
            request.setInappPurchaseData(info.getInappPurchaseData());
            request.setInappDataSignature(info.getInappDataSignature());
            send(ApiPaths.ORDER_VERIFY_URL, JsonUtils.getGson().toJson(request), new NetworkCallback() {
                @Override
                public void onSuccess(String rsp) {
                    // Removal happens by order id only on the server's success answer. A purchase
                    // whose verification fails stays archived and is sent again on the next
                    // fetchArchive.
                    dropFromArchive(info.getOrderId());
                }

                @Override
                public void onFailure(String errMsg, int errCode) {
                    LogUtils.i("archived purchase " + info.getOrderId() + " not verified: " + errMsg);
                }
            });
        }
    }

    /** Archives a store purchase made for one of the user's orders, then verifies the archive. */
    public synchronized void verifyPurchase(PurchaseInfo info) {
        // Read, append and write run under the instance lock, which dropFromArchive shares. A
        // removal finishing on a network thread therefore cannot interleave with this and lose the
        // new entry.
        PurchaseList archive = JsonUtils.getGson().fromJson(SpHelper.getString(appContext, ARCHIVE), PurchaseList.class);
        if (archive == null) {
            archive = new PurchaseList();
        }
        // A missing list starts a new one. Adding the same order id twice stores it twice.
        List<PurchaseInfo> purchases = archive.getPurchases() == null ? new ArrayList<>() : archive.getPurchases();
        purchases.add(info);
        archive.setPurchases(purchases);
        SpHelper.putString(appContext, ARCHIVE, JsonUtils.getGson().toJson(archive));
        // Runs while the lock is still held and resends the whole archive, not only the new
        // purchase.
        fetchArchive();
    }

    /**
     * Rewrites the archive with every entry whose order id differs from the given one, so
     * duplicates go together. For example, [A, B, A] with orderId "A" becomes [B]. String.valueOf
     * turns a null id into "null" instead of throwing.
     */
    private synchronized void dropFromArchive(String orderId) {
        PurchaseList archive = JsonUtils.getGson().fromJson(SpHelper.getString(appContext, ARCHIVE), PurchaseList.class);
        if (archive == null || archive.getPurchases() == null) {
            return;
        }
        List<PurchaseInfo> left = new ArrayList<>();
        for (PurchaseInfo info : archive.getPurchases()) {
            if (!String.valueOf(info.getOrderId()).equals(orderId)) {
                left.add(info);
            }
        }
        archive.setPurchases(left);
        SpHelper.putString(appContext, ARCHIVE, JsonUtils.getGson().toJson(archive));
    }

    /**
     * Builds the callback shared by verifyPayment and queryOrder. It posts code 0 with the
     * response on success, and the network error code with its message on failure.
     */
    private NetworkCallback payResult(final int payType) {
        return new NetworkCallback() {
            @Override
            public void onSuccess(String rsp) {
                postPay(payType, 0, rsp);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                postPay(payType, errCode, errMsg);
            }
        };
    }

    private static void postPay(int payType, int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PAY_TYPE", payType);
        bundle.putInt("KEY_PAY_CODE", code);
        bundle.putString("KEY_MESSAGE", message);
        EventBus2.getDefault().post(bundle, "payListener");
    }

    private static void postSubscriptions(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_MESSAGE", message);
        EventBus2.getDefault().post(bundle, "subscribeListener");
    }

    /**
     * The timestamp is read once and used for both the timestamp field and the signature, so the
     * two always agree. The uid comes from the OAuth user current at call time.
     */
    private static JsonObject signed(String action, int type) {
        long timestamp = TimeUtils.currentUnixSeconds();
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.addProperty("type", type);
        body.addProperty("uid", OAuthManager.getUserInfo().getUid());
        body.addProperty("timestamp", timestamp);
        body.addProperty("sign", sign(timestamp));
        return body;
    }

    /**
     * Signs the app id followed by the decimal timestamp, using the app key, and trims whitespace
     * around the result. For example, app id "7" at timestamp 1000 signs the text "71000".
     */
    private static String sign(long timestamp) {
        return Crypto.sign(DeviceUtils.getAppKey(), DeviceUtils.getAppId() + String.valueOf(timestamp)).trim();
    }

    /**
     * The token is read for each request, so requests made after a new login carry the new user's
     * token.
     */
    private void send(String url, String body, NetworkCallback callback) {
        Request request = new Request.RequestBuilder(url)
                .addHeader("Authorization", "Bearer " + OAuthManager.getUserInfo().getToken())
                .key(ApiEndpoints.REQUEST_KEY)
                .body(body)
                .build();
        // Enqueued rather than run in place, so every public method returns before its answer
        // arrives on the bus.
        NetworkChecker.getInstance(appContext).enqueue(request, callback);
    }
}
