/*
 * Turns a JSON string into an object of the given class through one shared Gson instance.
 */
package com.braletor.lib_billing.common.util;

import com.google.gson.Gson;

/**
 * JSON to beans, with Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
