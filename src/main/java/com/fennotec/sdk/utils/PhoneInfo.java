package com.fennotec.sdk.utils;

/**
 * The app and device values the order requests carry, filled by {@link GetPhoneInfoUtil}.
 */
public class PhoneInfo {

    /**
     * Package-private, so only this package can set them. Each is null until filled.
     */
    static String appId;
    static String platformId;
    static String appKey;

    public static String getAppId() {
        return appId;
    }

    public static String getPlatformId() {
        return platformId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
