/*
 * One Gson built when the class loads, shared by every caller.
 */
package com.evlato.sdk.utils;

import com.google.gson.Gson;

/**
 * The SDK's shared Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
