package com.evlato.sdk.config;

/**
 * Names shared by the SDK: its preferences file, the request key and the preference keys the
 * config is stored under.
 */
public class ApiEndpoints {
    /**
     * This is the preferences file name; renaming it loses the values already stored.
     */
    public static final String SP_NAME = "evlato_sdk";
    public static final String REQUEST_KEY = "evlato_request";

    /**
     * These keys must match the ones the config was written under.
     */
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_PLATFORM_ID = "platform_id";
    public static final String KEY_CHANNEL_ID = "channel_id";
}
