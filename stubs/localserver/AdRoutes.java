package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ads backend (/v1|v2/commonServer/...): which ad positions an app has and the slot each one
 * fills (adSwitch), the ad config the game gets (getAdConfig), the priority and interval config
 * signed with the app's key (app-config/get-ad-config), and the app's ad network ids
 * (getConfigData). Every request comes as POST; an answer with "code" 0 is a success.
 */
public class AdRoutes {

    /** The registered apps: app_id to app_key, the key of the HMAC-SHA1 signature. */
    private static final Map<String, String> appKeys = Map.of("1001", "local-app-key-1001");

    /** Ad positions of every app: position id to {ad_type, sub_type}; 1 reward, 2 banner, 3 interstitial, 4 splash. */
    private static final Map<String, String[]> positions = new LinkedHashMap<>();

    static {
        positions.put("reward_level", new String[]{"1", ""});
        positions.put("banner_home", new String[]{"2", ""});
        positions.put("inter_pass", new String[]{"3", "31"});
        positions.put("splash_open", new String[]{"4", "43"});
    }

    /** Seconds between two interstitials at one position. */
    private static final int INTER_INTERVAL = 60;

    /** The campaign the positions run in: from the server's start for thirty days. */
    private static final long START = System.currentTimeMillis() / 1000L;
    private static final long END = START + 30L * 24 * 3600;

    private static final AtomicInteger adSwitchOutages = new AtomicInteger();

    /** The next {@code times} adSwitch requests are answered as a busy service. */
    public static void refuseAdSwitch(int times) {
        adSwitchOutages.set(times);
    }

    static void register() {
        LocalServer.route("/v1/commonServer/adSwitch/", json(exchange -> {
            String[] ids = appAndPlatform(exchange, "/v1/commonServer/adSwitch/");
            JSONObject request = new JSONObject(LocalServer.body(exchange));
            if (ids == null || !request.has("server_id")) {
                fail(exchange, 400, "bad request");
            } else if (adSwitchOutages.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                fail(exchange, 503, "ad service busy");
            } else {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String[]> position : positions.entrySet()) {
                    data.put(position.getKey(), new JSONObject()
                            .put("ad_type", position.getValue()[0])
                            .put("channel_ad", slot(ids, position.getKey())));
                }
                ok(exchange, new JSONObject().put("data", data));
            }
        }));
        LocalServer.route("/v2/commonServer/getAdConfig/", json(exchange -> {
            String[] ids = appAndPlatform(exchange, "/v2/commonServer/getAdConfig/");
            if (ids == null) {
                fail(exchange, 400, "bad request");
                return;
            }
            JSONObject adPosition = new JSONObject();
            for (Map.Entry<String, String[]> position : positions.entrySet()) {
                adPosition.put(position.getKey(), new JSONObject()
                        .put("ad_type", position.getValue()[0])
                        .put("sub_type", position.getValue()[1])
                        .put("channel_ad", slot(ids, position.getKey())));
            }
            JSONObject config = new JSONObject()
                    .put("server_id", "1")
                    .put("ad_position", adPosition.toString())
                    .put("start_time", START)
                    .put("end_time", END);
            ok(exchange, new JSONObject().put("data", new JSONArray().put(config)));
        }));
        LocalServer.route("/v2/commonServer/app-config/get-ad-config/", json(exchange -> {
            String[] ids = appAndPlatform(exchange, "/v2/commonServer/app-config/get-ad-config/");
            JSONObject request = new JSONObject(LocalServer.body(exchange));
            if (ids == null || !ids[0].equals(request.optString("app_id"))) {
                fail(exchange, 400, "bad request");
            } else if (!hmacSha1(appKeys.get(ids[0]), ids[0] + request.optLong("event_time_client"))
                    .equals(request.optString("signature"))) {
                fail(exchange, 401, "signature mismatch");
            } else {
                JSONArray priorities = new JSONArray();
                JSONArray intervals = new JSONArray();
                for (Map.Entry<String, String[]> position : positions.entrySet()) {
                    if (!position.getValue()[1].isEmpty()) {
                        priorities.put(new JSONObject()
                                .put("ad_type", position.getValue()[0])
                                .put("priority", new JSONArray().put(new JSONObject()
                                        .put("sub_type", position.getValue()[1])
                                        .put("sort", 1))));
                    }
                    if ("3".equals(position.getValue()[0])) {
                        intervals.put(new JSONObject()
                                .put("ad_position", position.getKey())
                                .put("interval", String.valueOf(INTER_INTERVAL)));
                    }
                }
                ok(exchange, new JSONObject().put("result", true).put("data", new JSONObject()
                        .put("priority_configs", priorities)
                        .put("interval_configs", intervals)));
            }
        }));
        LocalServer.route("/v1/commonServer/getConfigData", json(exchange -> {
            Map<String, String> form = LocalServer.form(LocalServer.body(exchange));
            String[] ids = {form.get("appId"), form.get("platformId")};
            if (!appKeys.containsKey(String.valueOf(ids[0])) || ids[1] == null) {
                fail(exchange, 404, "unknown app");
                return;
            }
            ok(exchange, new JSONObject()
                    .put("platform_ad_app_id", "is-app-" + ids[0] + "-" + ids[1])
                    .put("platform_ad_key_id", "is-key-" + ids[0] + "-" + ids[1])
                    .put("platform_ad_splash_id", slot(ids, "splash_open")));
        }));
    }

    /** {app_id, platform_id} from the path's last two parts, or null for an app not registered. */
    private static String[] appAndPlatform(HttpExchange exchange, String prefix) {
        String[] ids = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
        return ids.length == 2 && appKeys.containsKey(ids[0]) && ids[1].matches("\\d+") ? ids : null;
    }

    /** The ad network slot that fills a position of an app on a platform. */
    private static String slot(String[] ids, String position) {
        return "is-" + ids[0] + "-" + ids[1] + "-" + position;
    }

    static String hmacSha1(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface JsonRoute {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private static HttpHandler json(JsonRoute route) {
        return exchange -> {
            try {
                route.handle(exchange);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private static void ok(HttpExchange exchange, JSONObject answer) throws IOException, JSONException {
        LocalServer.send(exchange, 200, answer.put("code", 0).put("message", "success").toString());
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException {
        LocalServer.send(exchange, 200, "{\"code\":" + code + ",\"message\":\"" + message + "\"}");
    }
}
