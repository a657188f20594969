/*
 * Holds tracking settings read once from the TrackSdkConfig.properties asset. They are kept both
 * in a static map for lookups by key and in a static JSON object that is written to, and read back
 * from, the "config" shared preferences. getInstance hands out one lazily created object. init
 * must run on it before get, saveConfigIds or getConfigKeys, because it sets up the map and the
 * preferences handle. Later init calls only replace the context.
 */
package com.braletor.ads.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackSdkConfig {

    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    public static final String SINGLE = "single";
    public static final String STORE_NAME = "store_name";
    public static final String TARGET_ACTION = "target_action";
    public static final String TARGET_ACTIVITY = "target_activity";
    public static final String DISTRIBUTOR_ID = "distributor_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String PLATFORM_ID = "platform_id";
    public static final String MAP_KEY = "map_key";
    public static final String EXIT_WINDOW = "exit_window";
    public static final String LIMIT_TYPE = "limit_type";
    public static final String CHANNEL_TYPE = "channel_type";

    /**
     * Preferences key under which the JSON text of the settings is stored. It is private, so
     * callers reach it only through saveConfigIds and getConfigKeys.
     */
    private static final String CONFIG_KEYS = "config_keys";

    public static final String LIB_BILLING_REFLEX_CLASS_NAME = "lib_billing_reflex_class_name";
    public static final String BRADEDEX_LOGIN_ON_PLATFORM_FAIL = "bradedex_login_on_platform_fail";

    private static Map save = null;

    /**
     * Mirrors save as JSON. It starts empty so that getConfigKeys has something to write even
     * before a load.
     */
    private static JSONObject object = new JSONObject();

    private Context context;

    /**
     * Set only by the first init. saveConfigIds dereferences it, so calling that method before
     * init throws.
     */
    private SharedPreferences pref = null;

    private static TrackSdkConfig instance = null;

    private TrackSdkConfig() {
    }

    public static TrackSdkConfig getInstance() {
        if (instance == null) {
            instance = new TrackSdkConfig();
        }

        return instance;
    }

    public void init(Context context) {
        this.context = context;

        if (save != null) {
            return ;
        }

        save = new HashMap();
        // The preferences handle is taken before the asset is read, so it exists even if reading
        // fails.
        pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        try (InputStream inputStream = context.getAssets().open("TrackSdkConfig.properties")) {
            Properties properties = new Properties();
            // This overload reads the stream as ISO-8859-1, unlike AdSdkConfig, which reads UTF-8.
            // Non-ASCII values need escapes in this file.
            properties.load(inputStream);

            Set<Map.Entry<Object, Object>> entries = properties.entrySet();
            // The JSON object is created anew once the asset has opened. If the open fails, the
            // object stays empty and getConfigKeys gives "{}".
            TrackSdkConfig.object = new JSONObject();
            for (Map.Entry<Object, Object> propertyEntry : entries) {
                Object key = propertyEntry.getKey();
                Object value = propertyEntry.getValue();

                save.put(key, value);
                // Each pair goes into both stores, so get and the JSON hold the same keys.
                TrackSdkConfig.object.put((String) key, value);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup rule as AdSdkConfig.get: null before init, and the text "null" for an unknown
     * key.
     */
    public String get(String name) {
        String value = null;
        if(save != null) {
            value = String.valueOf(save.get(name));
        }
        return value;
    }

    public void saveConfigIds(String configIds) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(CONFIG_KEYS, configIds);
        // commit writes synchronously, so a read right after it sees the new value.
        edit.commit();

    }

    /**
     * Rewrites the stored value with the current JSON before reading it back. The result is
     * therefore the JSON text of the loaded properties, e.g. {"app_id":"7"} for a file containing
     * app_id=7.
     */
    public String getConfigKeys() {
        saveConfigIds(TrackSdkConfig.object.toString());

        String configIds = "";

        if (null != pref) {
            configIds = pref.getString(CONFIG_KEYS, "");
        }

        return configIds;
    }

}
