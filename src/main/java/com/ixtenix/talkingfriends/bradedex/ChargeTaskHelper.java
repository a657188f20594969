package com.ixtenix.talkingfriends.bradedex;

import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The charge history and the limit lists of the logged-in player.
 */
public class ChargeTaskHelper {
    /** The server's pay records, refilled on each login. */
    public static final List<ChargeRecord> chargeRecords = new CopyOnWriteArrayList<>();
    /** Runs the SaveChargeTasks one after another. */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    /** Limit lists by "openId_type". */
    public static final Map<String, List<LimitEntry>> gameTimeRecords = new ConcurrentHashMap<>();
    /**
     * Money limits, under the same "openId_type" key.
     */
    public static final Map<String, List<LimitEntry>> moneyRecords = new ConcurrentHashMap<>();

    /**
     * Keeps the list under the player and type ("gametime" or "money"). The first play-time limit
     * is also stored as limitPeriodTime (s) / limitPeriodDay, which the block events report.
     */
    public static void saveLimitList(List<LimitEntry> list, String openId, String type, Map<String, List<LimitEntry>> records) {
        // The list itself is stored, so later changes to it show here.
        records.put(openId + "_" + type, list);
        // An empty play-time list leaves the stored limitPeriodTime and limitPeriodDay as they
        // were.
        if ("gametime".equals(type) && !list.isEmpty()) {
            SharedPreferences.Editor edit = LimitUtils.getInstance().getSP().edit();
            edit.putInt("limitPeriodTime", list.get(0).limit).putInt("limitPeriodDay", list.get(0).periodDay).apply();
        }
    }
}
