package com.braletor.engine_common.utils;

import com.braletor.ads.config.AdSdkConfig;
import com.evlato.sdk.app.TrackApplication;

/**
 * The module switches (open_ad, open_appflyer, ...) from the AdSdkConfig.properties asset; a
 * missing key is null.
 */
public class SdkConfig {

    private static SdkConfig instance;

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public String getKey(String key) {
        // The asset is loaded through AdSdkConfig.init on every lookup, using TrackApplication's
        // app context.
        AdSdkConfig.init(TrackApplication.getAppContext());
        String value = AdSdkConfig.get(key);
        // A value written as the text "null" counts as missing, just like an absent key.
        return value == null || "null".equals(value) ? null : value;
    }
}
