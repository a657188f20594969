/*
 * Keeps one lazily created AdConfig whose init loads the AdSdkConfig.properties asset as UTF-8
 * into a Properties table, which getKey then reads. Until init has run, or for a key the file
 * lacks, getKey gives null.
 */
package com.bradedex.appflyerlib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The AppsFlyer settings, read once from the AdSdkConfig.properties asset (beside open_appflyer);
 * a missing key is null.
 */
public class AdConfig {

    public static final String AF_DEV_KEY = "af_dev_key";

    private static AdConfig sInstance;

    private Properties mProperties;

    public static synchronized AdConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfig();
        }
        return sInstance;
    }

    /**
     * The table is assigned before the read, so a failed read leaves it empty and every later init
     * returns at once without trying again.
     */
    public synchronized void init(Context context) {
        if (mProperties != null) {
            return;
        }
        mProperties = new Properties();
        try (InputStream inputStream = context.getAssets().open("AdSdkConfig.properties")) {
            mProperties.load(new InputStreamReader(inputStream, "UTF-8"));
        } catch (IOException e) {
            Log.e("LogUtils", "AdConfig load fail", e);
        }
    }

    public String getKey(String key) {
        return mProperties == null ? null : mProperties.getProperty(key);
    }
}
