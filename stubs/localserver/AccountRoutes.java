package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the account SDK's servers: the account server (/v2/...: app init, device
 * activation, guest and account register/login, third-party and platform login, token refresh,
 * logout, orders), the AB-test server (/v1/ab-test/list-versions) and the Aliyun log service
 * (/logstores/{store}/track). Requests are JSON; every answer is {"code", "msg", "data"}, code 0
 * for success. Each request's sign, Base64(HmacSHA256(app_key, app_id + timestamp)), is checked
 * against the known apps; log uploads carry "LOG ak:Base64(HmacSHA1(sk, body))". Users, tokens,
 * bindings, orders and logs are kept in memory.
 */
public class AccountRoutes {

    static final int BAD_SIGN = 1001;
    static final int NO_ACCOUNT = 1101;
    static final int WRONG_PASSWORD = 1102;
    static final int BAD_TOKEN = 1103;
    static final int NAME_TAKEN = 1105;
    static final int LOGOUT_FAIL = 1106;
    static final int NO_ORDER = 1201;
    static final int NOT_PAID = 1202;
    static final long EXPIRES_IN = 7200;

    /** app_id → app_key, as in the app's TrackSdkConfig.properties. */
    private static final Map<String, String> apps = new ConcurrentHashMap<>(Map.of("1001", "local-app-key-1001"));
    /** Aliyun access key id → secret. */
    private static final Map<String, String> logKeys = new ConcurrentHashMap<>(Map.of("local-log-ak", "local-log-sk"));

    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, String> uidByName = new ConcurrentHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> uidByBinding = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger activations = new AtomicInteger();
    private static final AtomicInteger ids = new AtomicInteger(10000);
    private static final SecureRandom random = new SecureRandom();

    static final class User {
        final String uid;
        final String userName;
        final String password;
        final int accountType;
        final Map<Integer, String> boundNames = new LinkedHashMap<>();

        User(String uid, String userName, String password, int accountType) {
            this.uid = uid;
            this.userName = userName;
            this.password = password;
            this.accountType = accountType;
        }
    }

    static final class Session {
        final String uid;
        long expiresAt;

        Session(String uid) {
            this.uid = uid;
            this.expiresAt = now() + EXPIRES_IN;
        }
    }

    /** Forgets every user, token, order and log. */
    public static void clear() {
        users.clear();
        uidByName.clear();
        sessions.clear();
        uidByBinding.clear();
        orders.clear();
        logs.clear();
        activations.set(0);
    }

    /** The records the log service received, each with its store and topic. */
    public static List<JSONObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public static int activations() {
        return activations.get();
    }

    /** Whether the token is a live session. */
    public static boolean isLive(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session != null && session.expiresAt > now();
    }

    /** Lets a token run out, as after its expiry. */
    public static void expire(String token) {
        Session session = sessions.get(token);
        if (session != null) {
            session.expiresAt = 0;
        }
    }

    static void register() {
        account("/v2/app-init", (body, exchange) -> new JSONObject());
        account("/v2/device_activate", (body, exchange) -> {
            activations.incrementAndGet();
            return new JSONObject();
        });
        account("/v2/register_anonymous", (body, exchange) -> {
            String uid = newUid();
            User user = new User(uid, "guest_" + uid, randomText(12), 1);
            users.put(uid, user);
            uidByName.put(user.userName, uid);
            return login(user).put("user_name", user.userName).put("password", user.password);
        });
        account("/v2/login_anonymous", (body, exchange) -> {
            User user = named(body.optString("user_name"));
            if (user.accountType != 1 || !user.password.equals(body.optString("password"))) {
                throw new Refusal(WRONG_PASSWORD, "wrong account name or password");
            }
            return login(user);
        });
        account("/v2/register_account", (body, exchange) -> {
            String name = body.optString("user_name");
            String password = body.optString("password");
            if (name.isEmpty() || !password.matches("[0-9a-f]{32}")) {
                throw new Refusal(WRONG_PASSWORD, "name and password digest are required");
            }
            String uid = newUid();
            if (uidByName.putIfAbsent(name, uid) != null) {
                throw new Refusal(NAME_TAKEN, "email already exist");
            }
            User user = new User(uid, name, password, body.optInt("account_type"));
            users.put(uid, user);
            return accountLogin(user);
        });
        account("/v2/login_account", (body, exchange) -> {
            User user = named(body.optString("user_name"));
            if (user.accountType == 1 || !user.password.equals(body.optString("password"))) {
                throw new Refusal(WRONG_PASSWORD, "wrong account name or password");
            }
            return accountLogin(user);
        });
        account("/v2/auth/third_account/login", (body, exchange) -> thirdLogin(body, bearer(exchange)));
        account("/v2/refresh_token", (body, exchange) -> {
            String token = bearer(exchange);
            if (!isLive(token) || !token.equals(body.optString("token"))) {
                throw new Refusal(BAD_TOKEN, "token invalid or expired");
            }
            Session session = sessions.get(token);
            session.expiresAt = now() + EXPIRES_IN;
            return new JSONObject().put("uid", session.uid).put("expires_in", EXPIRES_IN);
        });
        account("/v2/logout", (body, exchange) -> {
            String token = body.optString("token");
            if (!isLive(token) || !token.equals(bearer(exchange))) {
                throw new Refusal(LOGOUT_FAIL, "account logout fail");
            }
            sessions.remove(token);
            return new JSONObject();
        });
        account("/v2/platform_login", (body, exchange) -> {
            String token = body.optString("token");
            if (token.isEmpty()) {
                throw new Refusal(BAD_TOKEN, "platform token missing");
            }
            return login(bound(0, token, token));
        });
        account("/v1/ab-test/list-versions", (body, exchange) -> {
            String uid = body.optString("uid");
            if (!users.containsKey(uid)) {
                throw new Refusal(NO_ACCOUNT, "account not exists");
            }
            JSONObject version = new JSONObject().put("name", "login_flow")
                    .put("version", (uid.hashCode() & 1) == 0 ? "A" : "B");
            return new JSONObject().put("uid", uid).put("versions", new JSONArray().put(version));
        });
        account("/v2/create_order", (body, exchange) -> {
            Session session = session(exchange);
            String orderId = "ord_" + ids.incrementAndGet();
            JSONObject order = new JSONObject().put("order_id", orderId).put("uid", session.uid)
                    .put("pid", body.optString("pid")).put("real_amount", body.optInt("real_amount"))
                    .put("real_currency", body.optString("real_currency"))
                    .put("order_type", body.optString("order_type")).put("status", "unpaid");
            orders.put(orderId, order);
            return new JSONObject(order.toString()).put("pay_channels", body.optString("pay_channels"));
        });
        account("/v2/order/query", (body, exchange) -> paidOrder(body.optString("order_id")));
        account("/v2/order/common_pay_verify", (body, exchange) -> paidOrder(body.optString("order_id")));
        account("/v2/order/verify", (body, exchange) -> {
            JSONObject order = order(body.optString("order_id"));
            if (body.optString("inapp_purchase_data").isEmpty() || body.optString("inapp_data_signature").isEmpty()) {
                throw new Refusal(NOT_PAID, "purchase data missing");
            }
            PayRoutes.checkReceipt(order, body);
            order.put("status", "paid").put("product_type", body.optInt("product_type"));
            return new JSONObject(order.toString());
        });
        account("/v2/order/list", (body, exchange) -> {
            Session session = session(exchange);
            JSONArray list = new JSONArray();
            for (JSONObject order : orders.values()) {
                if (session.uid.equals(order.optString("uid"))) {
                    list.put(new JSONObject(order.toString()));
                }
            }
            return new JSONObject().put("orders", list);
        });
        LocalServer.route("/logstores/", exchange -> {
            String body = LocalServer.body(exchange);
            String[] path = exchange.getRequestURI().getPath().split("/");
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            int colon = auth.indexOf(':');
            String secret = auth.startsWith("LOG ") && colon > 0 ? logKeys.get(auth.substring(4, colon)) : null;
            // The HmacSHA1 is taken over the request body alone, whereas the real log service
            // signs a string built from the method, Content-MD5, Content-Type, Date, the x-log
            // headers and the resource, so a correctly signed real request would be refused here.
            if (path.length != 4 || !"track".equals(path[3]) || secret == null
                    || !hmac("HmacSHA1", secret, body).equals(auth.substring(colon + 1))) {
                LocalServer.send(exchange, 401, "{\"errorCode\":\"Unauthorized\"}");
                return;
            }
            try {
                JSONObject upload = new JSONObject(body);
                JSONArray records = upload.getJSONArray("__logs__");
                for (int i = 0; i < records.length(); i++) {
                    logs.add(records.getJSONObject(i).put("__store__", path[2]).put("__topic__", upload.optString("__topic__")));
                }
            } catch (JSONException e) {
                LocalServer.send(exchange, 400, "{\"errorCode\":\"PostBodyInvalid\"}");
                return;
            }
            LocalServer.send(exchange, 200, "{}");
        });
    }

    interface Action {
        JSONObject answer(JSONObject body, HttpExchange exchange) throws JSONException;
    }

    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A signed account-server path: checks the sign, then answers with the action's data. */
    private static void account(String path, Action action) {
        LocalServer.route(path, exchange -> {
            JSONObject reply = new JSONObject();
            try {
                JSONObject body = new JSONObject(LocalServer.body(exchange));
                try {
                    if (!signed(body)) {
                        throw new Refusal(BAD_SIGN, "sign error");
                    }
                    reply.put("code", 0).put("msg", "").put("data", action.answer(body, exchange));
                } catch (Refusal refusal) {
                    reply.put("code", refusal.code).put("msg", refusal.getMessage());
                }
            } catch (JSONException e) {
                LocalServer.send(exchange, 400, "{\"code\":400,\"msg\":\"body is not JSON\"}");
                return;
            }
            LocalServer.send(exchange, 200, reply.toString());
        });
    }

    private static boolean signed(JSONObject body) {
        String sign = body.optString("sign");
        long timestamp = body.optLong("timestamp");
        if (sign.isEmpty() || Math.abs(now() - timestamp) > 300) {
            return false;
        }
        for (Map.Entry<String, String> app : apps.entrySet()) {
            if (hmac("HmacSHA256", app.getValue(), app.getKey() + timestamp).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject thirdLogin(JSONObject body, String bearer) throws JSONException {
        int type = body.optInt("account_type");
        JSONObject params = body.optJSONObject("params");
        String openId = params == null ? "" : params.optString("openid");
        String name = params == null ? "" : params.optString("account_name");
        if (openId.isEmpty() || params.optString("access_token").isEmpty()) {
            throw new Refusal(BAD_TOKEN, "third-party token missing");
        }
        Session current = isLive(bearer) ? sessions.get(bearer) : null;
        String boundUid = uidByBinding.get(type + ":" + openId);
        User user;
        boolean changed = false;
        if (boundUid != null) {
            user = users.get(boundUid);
            changed = current != null && !current.uid.equals(boundUid);
        } else if (current != null) {
            user = users.get(current.uid);
            uidByBinding.put(type + ":" + openId, user.uid);
            user.boundNames.put(type, name);
        } else {
            user = bound(type, openId, name);
        }
        JSONArray bindings = new JSONArray();
        for (Map.Entry<Integer, String> bound : user.boundNames.entrySet()) {
            bindings.put(new JSONObject().put("type", bound.getKey()).put("name", bound.getValue()));
        }
        return login(user).put("access_token", accessToken(user)).put("bind_accounts", bindings)
                .put("account_changed", changed);
    }

    /** The user bound to (type, openId), made on first use. */
    private static User bound(int type, String openId, String name) {
        String uid = uidByBinding.computeIfAbsent(type + ":" + openId, key -> {
            String newUid = newUid();
            users.put(newUid, new User(newUid, "third_" + newUid, randomText(16), type));
            return newUid;
        });
        User user = users.get(uid);
        user.boundNames.put(type, name);
        return user;
    }

    private static User named(String name) {
        String uid = uidByName.get(name);
        if (uid == null) {
            throw new Refusal(NO_ACCOUNT, "account not exists");
        }
        return users.get(uid);
    }

    private static JSONObject login(User user) throws JSONException {
        String token = randomText(32);
        sessions.put(token, new Session(user.uid));
        return new JSONObject().put("token", token).put("uid", user.uid).put("expires_in", EXPIRES_IN);
    }

    private static JSONObject accountLogin(User user) throws JSONException {
        return login(user).put("access_token", accessToken(user)).put("account_name", user.userName)
                .put("openid", "open_" + user.uid);
    }

    private static String accessToken(User user) {
        return "at_" + user.uid + "_" + randomText(8);
    }

    private static Session session(HttpExchange exchange) {
        String token = bearer(exchange);
        if (!isLive(token)) {
            throw new Refusal(BAD_TOKEN, "token invalid or expired");
        }
        return sessions.get(token);
    }

    private static JSONObject order(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            throw new Refusal(NO_ORDER, "order not found");
        }
        return order;
    }

    private static JSONObject paidOrder(String orderId) throws JSONException {
        JSONObject order = order(orderId);
        if (!"paid".equals(order.optString("status"))) {
            throw new Refusal(NOT_PAID, "order not paid");
        }
        return new JSONObject(order.toString());
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    private static String hmac(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newUid() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
