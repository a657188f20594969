package com.braletor.lib_billing.common.config;

import com.braletor.ads.config.TrackSdkConfig;

/**
 * The app config (TrackSdkConfig.properties) as billing reads it; CommonPurchase.initSdk reads the
 * asset first.
 */
public class PlatformConfig {

    private static final PlatformConfig instance = new PlatformConfig();

    public static PlatformConfig getInstance() {
        return instance;
    }

    /**
     * The value is looked up on every call, so a changed TrackSdkConfig value shows at once. It is
     * found only once the asset was read.
     */
    public String get(String key) {
        return TrackSdkConfig.getInstance().get(key);
    }
}
