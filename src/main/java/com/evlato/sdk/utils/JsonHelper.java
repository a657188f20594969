package com.evlato.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reads that fail loudly on a missing key.
 */
public class JsonHelper {

    public static String getString(JSONObject json, String key) throws JSONException {
        // A number or boolean value comes back as its text instead of throwing.
        return json.getString(key);
    }
}
