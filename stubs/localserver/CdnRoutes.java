package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game CDN's version config: /configsVers/{app_id}_{platform_id}/{version}_{develop|product}.json.
 * It names the game's files for that app, platform and version; when a newer APK has been
 * published for the app and platform, it adds apk_update_url.
 */
public class CdnRoutes {

    /** Newest published APK version per "{app_id}_{platform_id}". */
    private static final Map<String, String> publishedApks = new ConcurrentHashMap<>();

    public static void publishApk(String appId, String platformId, String version) {
        publishedApks.put(appId + "_" + platformId, version);
    }

    public static void clear() {
        publishedApks.clear();
    }

    static void register() {
        LocalServer.route("/configsVers/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // ["", "configsVers", "{app}_{pid}", "{version}_{env}.json"]
            if (parts.length != 4 || !parts[2].matches("\\d+_\\d+") || !parts[3].matches("[\\w.]+_(develop|product)\\.json")) {
                LocalServer.send(exchange, 404, "{}");
                return;
            }
            String name = parts[3].substring(0, parts[3].length() - ".json".length());
            int cut = name.lastIndexOf('_');
            String version = name.substring(0, cut);
            String env = name.substring(cut + 1);
            JSONObject answer = new JSONObject();
            try {
                answer.put("version", version);
                answer.put("cdn", "/game/" + parts[2] + "/" + env + "/" + version);
                answer.put("index", "index.js");
                String published = publishedApks.get(parts[2]);
                if (published != null && compareVersions(published, version) > 0) {
                    answer.put("apk_update_url", "/apk/" + parts[2] + "/" + published + ".apk");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            LocalServer.send(exchange, 200, answer.toString());
        });
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
