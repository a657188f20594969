package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the real-name verification server behind com.quanorix.Initialization: POSTed JSON
 * with app_id, open_id (device_id before login), answered with {code, msg, ...}. It keeps each
 * player's verification (age from the ID number's birth date), the play time counted from the
 * heartbeats (per Beijing day, and a visitor's one-hour trial) and the pay records, and answers
 * the status with the switches and the minors' rules: play only on Fri/Sat/Sun 20:00-21:00
 * (Beijing), at most one hour a day; 8-15: 50 yuan a payment, 200 yuan in 30 days; 16-17: 100 and
 * 400 yuan.
 */
public class VerifyRoutes {

    static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    private static final int TRIAL_SECONDS = 3600;
    private static final int MINOR_DAY_MINUTES = 60;
    private static final int WINDOW_START = 20 * 3600;
    private static final int WINDOW_END = 21 * 3600;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Each event received: "{event_id} {ext}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static volatile long clockOffset;
    private static volatile boolean verificationOpen = true;
    private static volatile boolean limitOpen = true;
    private static volatile boolean limitBeforeLogin = false;
    private static volatile int pingInterval = 60;

    private static class Player {
        boolean verified;
        int age;
        LocalDate birth;
        LocalDate playDay;
        int playedToday;
        int trialUsed;
        long lastBeat;
        final List<long[]> pays = new CopyOnWriteArrayList<>();
    }

    /** Sets the server's clock; it runs on from there. */
    public static void setTime(long epochSecond) {
        clockOffset = epochSecond - System.currentTimeMillis() / 1000;
    }

    /** The server switches sent with each status, and the heartbeat interval. */
    public static void setSwitches(boolean verification, boolean limit, boolean beforeLogin, int pingSeconds) {
        verificationOpen = verification;
        limitOpen = limit;
        limitBeforeLogin = beforeLogin;
        pingInterval = pingSeconds;
    }

    /** Play time the player already had today (and in the trial, when not verified). */
    public static void addPlayTime(String appId, String openId, int seconds) {
        play(player(appId + "/" + openId), seconds);
    }

    /** A payment the player made at the given time. */
    public static void addPayRecord(String appId, String openId, long epochSecond, int fen) {
        player(appId + "/" + openId).pays.add(new long[]{epochSecond, fen});
    }

    public static void clear() {
        players.clear();
        events.clear();
        clockOffset = 0;
        setSwitches(true, true, false, 60);
    }

    static void register() {
        LocalServer.route("/realname/status", exchange -> handle(exchange, (request, player) -> status(player)));
        LocalServer.route("/realname/idcard", exchange -> handle(exchange, VerifyRoutes::idCard));
        LocalServer.route("/realname/third", exchange -> handle(exchange, (request, player) -> {
            player.verified = true;
            player.birth = null;
            // A pi carries no age that can be looked up here; it is taken as an adult's.
            player.age = request.has("age") ? request.getInt("age") : 19;
            return status(player);
        }));
        LocalServer.route("/behaviour/heartbeat", exchange -> handle(exchange, (request, player) -> {
            long now = now();
            long gap = now - player.lastBeat;
            player.lastBeat = now;
            // Beats come every ping interval while the game runs; a longer gap starts a new session.
            play(player, gap <= 2L * pingInterval ? (int) gap : 0);
            return answer(0, "ok");
        }));
        LocalServer.route("/pay/records", exchange -> handle(exchange, (request, player) -> {
            JSONArray data = new JSONArray();
            for (long[] pay : player.pays) {
                if (pay[0] > now() - 30 * 86400L) {
                    data.put(new JSONObject().put("pay_time", pay[0]).put("real_currency_amount", pay[1]));
                }
            }
            return answer(0, "ok").put("data", data);
        }));
        LocalServer.route("/pay/record/add", exchange -> handle(exchange, (request, player) -> {
            player.pays.add(new long[]{now(), request.getInt("amount")});
            return answer(0, "ok");
        }));
        LocalServer.route("/event", exchange -> handle(exchange, (request, player) -> {
            events.add(request.opt("event_id") + " " + request.optString("ext"));
            return answer(0, "ok");
        }));
    }

    private interface Route {
        JSONObject answer(JSONObject request, Player player) throws JSONException;
    }

    private static void handle(HttpExchange exchange, Route route) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(LocalServer.body(exchange));
            String openId = request.optString("open_id");
            String key = request.optString("app_id") + "/" + (openId.isEmpty() ? "device:" + request.optString("device_id") : openId);
            Player player = player(key);
            synchronized (player) {
                answer = route.answer(request, player);
            }
        } catch (JSONException e) {
            LocalServer.send(exchange, 400, "{\"code\":400,\"msg\":\"bad request\"}");
            return;
        }
        LocalServer.send(exchange, 200, answer.toString());
    }

    private static Player player(String key) {
        return players.computeIfAbsent(key, k -> new Player());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static ZonedDateTime beijingNow() {
        return Instant.ofEpochSecond(now()).atZone(BEIJING);
    }

    private static void play(Player player, int seconds) {
        LocalDate today = beijingNow().toLocalDate();
        if (!today.equals(player.playDay)) {
            player.playDay = today;
            player.playedToday = 0;
        }
        player.playedToday += seconds;
        if (!player.verified) {
            player.trialUsed += seconds;
        }
    }

    private static JSONObject answer(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject idCard(JSONObject request, Player player) throws JSONException {
        if (player.verified) {
            return answer(-11, "already verified");
        }
        String name = request.optString("name");
        if (name.length() < 2 || name.length() > 15 || !name.matches("[\\u4e00-\\u9fff]+(·[\\u4e00-\\u9fff]+)*")) {
            return answer(-3, "invalid name");
        }
        LocalDate birth = birthDate(request.optString("id_card").toUpperCase());
        if (birth == null) {
            return answer(-2, "invalid id number");
        }
        player.verified = true;
        player.birth = birth;
        return status(player).put("not_user_center", true);
    }

    /** The birth date of an 18-character ID number with a valid GB 11643 check digit, else null. */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(beijingNow().toLocalDate()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JSONObject status(Player player) throws JSONException {
        ZonedDateTime now = beijingNow();
        int age = player.birth != null ? Period.between(player.birth, now.toLocalDate()).getYears() : player.age;
        DayOfWeek day = now.getDayOfWeek();
        boolean holiday = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        int second = now.toLocalTime().toSecondOfDay();
        int played = now.toLocalDate().equals(player.playDay) ? player.playedToday : 0;
        int remaining;
        if (!player.verified) {
            remaining = TRIAL_SECONDS - player.trialUsed;
        } else if (age >= 18) {
            remaining = 86400 - second;
        } else if (holiday && second >= WINDOW_START && second <= WINDOW_END) {
            remaining = Math.min(MINOR_DAY_MINUTES * 60 - played, WINDOW_END - second);
        } else {
            remaining = 0;
        }
        JSONObject status = answer(0, "ok")
                .put("verified", player.verified)
                .put("age", player.verified ? age : 0)
                .put("verify_state", 0)
                .put("verification_open", verificationOpen)
                .put("limit_open", limitOpen)
                .put("limit_before_login", limitBeforeLogin)
                .put("ping_interval", pingInterval)
                .put("action_report", 2)
                .put("remaining_second_2", Math.max(0, remaining))
                .put("current_time_second", now())
                .put("underage_service_time", new JSONObject().put("start_time", "20:00:00").put("end_time", "21:00:00"))
                .put("day_type", holiday ? 2 : 1)
                .put("holiday_limit_minute", MINOR_DAY_MINUTES);
        if (player.verified && age >= 8 && age < 18) {
            int single = age < 16 ? 50 : 100;
            status.put("max_amount_single", single)
                    .put("total_amount_limit_array", new JSONArray().put(new JSONObject()
                            .put("stat_period_day", 30).put("total_amount_limit", single * 4)));
        }
        return status;
    }
}
