/*
 * Loads the ad platform's key/value settings from the AdSdkConfig.properties asset into a static
 * map once per process and serves them by key through get. init must run before get returns
 * anything. The public constants name the keys that other code looks up, and the context is kept
 * in a static field.
 */
package com.braletor.ads.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AdSdkConfig {

    public static final String PLATFORM_AD_BANNER_ID = "platform_ad_banner_id";

    public static final String PLATFORM_AD_INTER_ID = "platform_ad_inter_id";

    public static final String PLATFORM_AD_SPLASH_ID = "platform_ad_splash_id";

    public static final String PLATFORM_AD_REWARD_ID = "platform_ad_reward_id";

    public static final String PLATFORM_AD_MEDIA_ID = "platform_ad_media_id";

    public static final String PLATFORM_AD_APP_ID = "platform_ad_app_id";
    public static final String PLATFORM_AD_APP_KEY = "platform_ad_key_id";

    public static final String PLATFORM_AD_SPLASH_DESCRIPTION = "platform_ad_splash_description";

    public static final String PLATFORM_AD_SPLASH_TITLE = "platform_ad_splash_title";

    public static final String LIB_AD_REFLEX_CLASS_NAME = "lib_ad_reflex_class_name";

    public static final String OPEN_AD = "open_ad";

    /**
     * Stays null until init runs. After that it is non-null even when the asset could not be read,
     * so a failed load is never retried.
     */
    private static Map save = null;

    private static Context mContext;

    public AdSdkConfig() {
    }

    public static void init(Context context) {
        // The context is replaced on each call, even when the map is already loaded.
        mContext = context;
        if (save != null) {
            return ;
        }
        save = new HashMap();

        try (InputStream inputStream = mContext.getAssets().open("AdSdkConfig.properties")) {
            Properties properties = new Properties();
            // The file is read as UTF-8 explicitly, so non-ASCII values load as written.
            properties.load(new InputStreamReader(inputStream,"UTF-8"));

            Set<Map.Entry<Object, Object>> entries = properties.entrySet();
            for (Map.Entry<Object, Object> propertyEntry : entries) {
                Object key = propertyEntry.getKey();
                Object value = propertyEntry.getValue();

                save.put(key, value);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null only before init. A key absent from the file gives String.valueOf(null), which
     * is the text "null".
     */
    public static String get(String name) {
        String value = null;
        if(save != null) {
            value = String.valueOf(save.get(name));
        }
        return value;
    }

}
