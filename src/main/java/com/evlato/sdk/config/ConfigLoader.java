/*
 * Reads settings from the TrackSdkConfig.properties asset into a static map once per process.
 * Manifest meta-data or stored values may replace the distributor and channel ids, and selected
 * settings are copied into SharedPreferences. Lookups are answered as strings. load(Context) must
 * run before getValue, which returns null while the map is null and reads the stored context for
 * one key. Map and context are static, so the instance from getInstance is only a handle onto
 * them.
 */
package com.evlato.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.evlato.sdk.config.ApiEndpoints;
import com.evlato.sdk.meta.MetaDataReader;
import com.evlato.sdk.utils.SpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ConfigLoader {
    private static Map config;
    private static ConfigLoader instance = null;
    private static Context context;
    private ConfigLoader(){
    }

    public static ConfigLoader getInstance(){
        if(instance == null){
            instance = new ConfigLoader();
        }
        return instance;
    }

    public static void load(Context mcontext){
        // The context is replaced even when the map is already loaded, so getValue's preference
        // lookup uses the most recently passed context.
        context = mcontext;
        if(config != null)
            return;

        // The map is created before the asset is opened. If opening or reading fails, the map
        // stays empty and later loads return early without retrying. getValue then returns null
        // for every key except, possibly, the preference-backed one.
        config = new HashMap<>();

        try (InputStream is = mcontext.getAssets().open("TrackSdkConfig.properties")) {
            Properties prop = new Properties();
            prop.load(is);
            Iterator it = prop.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry item = (Map.Entry)it.next();
                Object key = item.getKey();
                Object value = item.getValue();
                String data;
                // meta-data overrides the file; otherwise a stored batch-pack value does
                switch ((String)key) {
                    case "distributor_id":
                        data = MetaDataReader.getMetaData(mcontext, "distributor_id");
                        // Only a null meta-data value falls through, so meta-data that is present
                        // but empty still overrides.
                        if(data == null){
                            if(!TextUtils.isEmpty(SpHelper.getString(mcontext, "jinkebatchpack-distributor_id"))) {
                                value = SpHelper.getString(mcontext, "jinkebatchpack-distributor_id");
                            }
                        }else {
                            value = data;
                        }
                        break;
                    case "channel_id":
                        data = MetaDataReader.getMetaData(mcontext, "channel_id");
                        if(data == null){
                            if(!TextUtils.isEmpty(SpHelper.getString(mcontext, "jinkebatchpack-channel_id"))) {
                                value = SpHelper.getString(mcontext, "jinkebatchpack-channel_id");
                            }
                        }else {
                            value = data;
                        }
                        break;
                }
                // Keys outside the switch are copied unchanged. Keys absent from the file are
                // never added, even if meta-data defines them.
                config.put(key, value);
            }
            //获取到配置写入到sp
            saveToPreferences(mcontext);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void saveToPreferences(Context context) {
        // The writes run in order inside one try. The first failure skips every later key without
        // any log, while earlier writes remain. For example, a missing app_id makes getValue
        // return null and Integer.parseInt throw. The app_id, platform_id, channel_id,
        // distributor_id and channel_type values must parse as integers, so "12" is stored as 12.
        try{
            SpHelper.putString(context, "single", ConfigLoader.getInstance().getValue("single"));
            SpHelper.putString(context, ApiEndpoints.KEY_APP_KEY, ConfigLoader.getInstance().getValue("app_key"));
            SpHelper.putInt(context, ApiEndpoints.KEY_APP_ID, Integer.parseInt(ConfigLoader.getInstance().getValue("app_id")));
            SpHelper.putString(context, ApiEndpoints.KEY_STORE_NAME, ConfigLoader.getInstance().getValue("store_name"));
            SpHelper.putInt(context, ApiEndpoints.KEY_PLATFORM_ID, Integer.parseInt(ConfigLoader.getInstance().getValue("platform_id")));
            SpHelper.putInt(context, ApiEndpoints.KEY_CHANNEL_ID, Integer.parseInt(ConfigLoader.getInstance().getValue("channel_id")));
            SpHelper.putInt(context, "distributor_id", Integer.parseInt(ConfigLoader.getInstance().getValue("distributor_id")));
            SpHelper.putInt(context, "channel_type", Integer.parseInt(ConfigLoader.getInstance().getValue("channel_type")));
            SpHelper.putString(context, "endpoint", ConfigLoader.getInstance().getValue("endpoint"));
            SpHelper.putString(context, "project", ConfigLoader.getInstance().getValue("project"));
            SpHelper.putString(context, "logStore", ConfigLoader.getInstance().getValue("logStore"));
            SpHelper.putString(context, "AK", ConfigLoader.getInstance().getValue("AK"));
            SpHelper.putString(context, "SK", ConfigLoader.getInstance().getValue("SK"));
        }catch (Exception e){
        }
    }

    /**
     * Returns the map value as text via String.valueOf, or null if the key is absent or load has
     * not run.
     */
    public String getValue(String key) {
        if(config != null) {
            Object value = config.get(key);
            switch (key) {
                case "bradedex_login_on_platform_fail":
                    // For this key a value saved in the ApiEndpoints.SP_NAME preferences takes
                    // precedence over the file. The literal string "null" is the absent marker, so
                    // a stored "null" falls back to the map.
                    String storedValue = context.getSharedPreferences(ApiEndpoints.SP_NAME,Context.MODE_PRIVATE).getString("bradedex_login_on_platform_fail","null");
                    if(!"null".equals(storedValue)){
                        return storedValue;
                    }
            }
            if(value != null) {
                return String.valueOf(config.get(key));
            }
        }
        return null;
    }
}
