/*
 * Reads the stored JSON array, adds one record of date, money and open_id, and writes the whole
 * array back.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends a recharge to the "charges" list in the "limit" preferences.
 */
public class SaveChargeTask implements Runnable {
    private final LimitBean bean;

    public SaveChargeTask(LimitBean bean) {
        this.bean = bean;
    }

    @Override
    public void run() {
        try {
            SharedPreferences sp = LimitUtils.getInstance().getSP();
            // The "[]" default makes the first recharge start a new list.
            JSONArray charges = new JSONArray(sp.getString("charges", "[]"));
            charges.put(new JSONObject().put("date", bean.getDate()).put("money", bean.getMoney()).put("open_id", bean.getOpenId()));
            // apply writes asynchronously, so read-append-write stays ordered only while tasks run
            // one at a time on one thread.
            sp.edit().putString("charges", charges.toString()).apply();
        } catch (JSONException e) {
            // On a malformed stored list, this record is dropped and only logged; the stored text
            // stays as it was.
            AppLog.error("LIBADS_LimitUtils", "save charge error:" + e);
        }
    }
}
