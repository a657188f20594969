package com.fennotec.sdk.config;

import android.content.Context;

import com.fennotec.sdk.utils.LogUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's ids and key, read once from the TrackSdkConfig.properties asset.
 */
public class SdkConfig {

    private static final Properties config = new Properties();

    public static synchronized void init(Context context) {
        // Once a file has loaded, later calls return at once. A missing or empty asset leaves
        // config empty, so the next call tries again.
        if (!config.isEmpty()) {
            return;
        }
        try (InputStream in = context.getAssets().open("TrackSdkConfig.properties")) {
            config.load(in);
        } catch (Exception e) {
            LogUtils.i("SdkConfig--init fail: " + e);
        }
    }

    /** The value of a key, or null when the key or the asset is missing. */
    public static String get(String key) {
        return config.getProperty(key);
    }
}
