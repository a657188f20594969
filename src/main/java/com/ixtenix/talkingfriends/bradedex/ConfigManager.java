package com.ixtenix.talkingfriends.bradedex;

import java.util.Map;

/**
 * The settings of assets/TrackSdkConfig.properties, loaded into configMap by LimitUtils.init.
 */
public class ConfigManager {
    /**
     * Null until LimitUtils.init loads it. Until then getValue returns null for every key.
     */
    public static Map<Object, Object> configMap;
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        // Not synchronized, so two first calls on different threads can each create an instance.
        // All state is static, so both read the same map.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** The value of the key, or null when it is not set. */
    public String getValue(String key) {
        Map<Object, Object> map = configMap;
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The value of the key, or "" when it is not set. */
    public String getString(String key) {
        String value = getValue(key);
        return value == null ? "" : value;
    }
}
