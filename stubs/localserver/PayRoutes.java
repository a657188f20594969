package localserver;

import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pay gateway (/v2/commonServer/...): the pay modes an app offers (app-config/
 * get-pay-mode-config, signed Base64(HMAC-SHA1(app_key, app_id + event_time_client))) and MyCard
 * trades (mycard/trade, signed the same way). Also the check of a Play receipt against its order
 * that the order server's /v2/order/verify makes. Answers are {"code", "message", "data"}, code 0
 * for success.
 */
public class PayRoutes {

    static final int GOOGLE_PAY = 1;
    static final int MYCARD = 2;

    /** app_id to app_key, as in the app's TrackSdkConfig.properties. */
    private static final Map<String, String> appKeys = new ConcurrentHashMap<>(Map.of("1001", "local-app-key-1001"));

    /** The USD price points (cents) MyCard sells, with TWD and HKD at fixed rates. */
    private static final int[] USD_PRICES = {99, 499, 999, 1999, 4999, 9999};
    private static final double USD_TO_TWD = 32.0;
    private static final double USD_TO_HKD = 7.8;

    private static volatile boolean myCard;

    /** Whether the apps offer MyCard besides Google Pay. */
    public static void offerMyCard(boolean offer) {
        myCard = offer;
    }

    static void register() {
        LocalServer.route("/v2/commonServer/app-config/get-pay-mode-config/", exchange -> answer(exchange,
                "/v2/commonServer/app-config/get-pay-mode-config/", body -> {
                    JSONArray modes = new JSONArray().put(new JSONObject().put("id", GOOGLE_PAY).put("sort", 2));
                    if (myCard) {
                        JSONObject twd = new JSONObject();
                        JSONObject hkd = new JSONObject();
                        for (int usd : USD_PRICES) {
                            twd.put(String.valueOf(usd), Math.round(usd * USD_TO_TWD / 100) * 100);
                            hkd.put(String.valueOf(usd), usd * USD_TO_HKD);
                        }
                        modes.put(new JSONObject().put("id", MYCARD).put("sort", 1).put("params", new JSONObject()
                                .put("usd2twd_exchange", twd).put("usd2hkd_exchange", hkd)));
                    }
                    return new JSONObject().put("pay_mode", modes);
                }));
        LocalServer.route("/v2/commonServer/mycard/trade/", exchange -> answer(exchange,
                "/v2/commonServer/mycard/trade/", body -> {
                    String orderId = body.optString("order_id");
                    int amount = body.optInt("amount");
                    if (orderId.isEmpty() || amount <= 0) {
                        return null;
                    }
                    String authCode = AdRoutes.hmacSha1(appKeys.get(body.getString("app_id")), orderId + amount)
                            .replaceAll("[^A-Za-z0-9]", "");
                    return new JSONObject().put("pay_url", "https://mycard.example/MyCardPay/?AuthCode=" + authCode);
                }));
    }

    /**
     * Refuses a Play receipt that Play did not sign, that is not paid, or that was bought for
     * another order or another product than the order's.
     */
    static void checkReceipt(JSONObject order, JSONObject body) {
        String data = body.optString("inapp_purchase_data");
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(Purchase.playPublicKey());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getDecoder().decode(body.optString("inapp_data_signature")))) {
                throw new AccountRoutes.Refusal(AccountRoutes.NOT_PAID, "receipt signature mismatch");
            }
            JSONObject purchase = new JSONObject(data);
            if (purchase.optInt("purchaseState", -1) != 0
                    || !order.optString("order_id").equals(purchase.optString("obfuscatedAccountId"))
                    || !order.optString("pid").equals(purchase.optString("productId"))) {
                throw new AccountRoutes.Refusal(AccountRoutes.NOT_PAID, "receipt does not match the order");
            }
        } catch (AccountRoutes.Refusal refusal) {
            throw refusal;
        } catch (Exception e) {
            throw new AccountRoutes.Refusal(AccountRoutes.NOT_PAID, "receipt unreadable");
        }
    }

    private interface Action {
        /** The answer's data, or null for a bad request. */
        JSONObject answer(JSONObject body) throws JSONException;
    }

    /** Checks the app in the path and the signature, then answers with the action's data. */
    private static void answer(HttpExchange exchange, String prefix, Action action) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = new JSONObject(LocalServer.body(exchange));
            String[] ids = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
            String key = appKeys.get(ids[0]);
            JSONObject data = null;
            if (ids.length != 2 || key == null || !ids[0].equals(body.optString("app_id"))) {
                reply.put("code", 400).put("message", "unknown app");
            } else if (!AdRoutes.hmacSha1(key, ids[0] + body.optLong("event_time_client"))
                    .equals(body.optString("signature"))) {
                reply.put("code", 401).put("message", "signature mismatch");
            } else if ((data = action.answer(body)) == null) {
                reply.put("code", 400).put("message", "bad request");
            } else {
                reply.put("code", 0).put("message", "success").put("data", data);
            }
        } catch (JSONException e) {
            LocalServer.send(exchange, 400, "{\"code\":400,\"message\":\"body is not JSON\"}");
            return;
        }
        LocalServer.send(exchange, 200, reply.toString());
    }
}
