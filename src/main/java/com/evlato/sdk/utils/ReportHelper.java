/*
 * Holds the default report fields in one shared map, replaced as a whole by init() and handed out
 * as copies, both under the map's lock.
 */
package com.evlato.sdk.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values every report carries by default: country, language and the host's own extras.
 */
public class ReportHelper {

    private static final Map<String, Object> sDefaults = new LinkedHashMap<>();

    public static void init(Context context, String country, String language, Map<String, Object> extras) {
        synchronized (sDefaults) {
            sDefaults.clear();
            sDefaults.put("country", country);
            sDefaults.put("language", language);
            // Extras go in last, so an extras key "country" or "language" replaces the given
            // value.
            if (extras != null) {
                sDefaults.putAll(extras);
            }
        }
    }

    public static Map<String, Object> getDefaults() {
        synchronized (sDefaults) {
            return new LinkedHashMap<>(sDefaults);
        }
    }
}
