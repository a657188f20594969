package com.quanorix.firebaselib.config;

import java.util.HashMap;
import java.util.Map;

/** Keys of the sign-in services; TwitterLoginer.init reads "ConsumerKey" and "ConsumerSecret". */
public class AssetConfig {

    /**
     * Static and shared by the whole process; it must be filled before a sign-in service reads it,
     * or the keys come back null.
     */
    public static Map<String, Object> twitterConfigMap = new HashMap<>();
}
