/*
 * Keeps ad ids in memory as a two-level map from type code to placement name to id. insert takes
 * the type, placement and id and stores them only when the type is one of three preset keys. query
 * returns the inner map for a type. clear empties everything and recreates three empty inner maps.
 * getInstance gives a shared instance, though the public constructor also allows separate ones.
 */
package com.braletor.ads.provider;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdIdProvider implements Provider<Map> {

    public static final String TAG = "LogUtils";
    private static volatile AdIdProvider sAdIdProvider;
    /**
     * A map returned by query is the live inner map, so it sees later inserts until clear replaces
     * it.
     */
    private Map<String/*广告类型*/, Map<String/*广告位置*/, String/*广告Id*/>> mAdIdMap = new HashMap<>();

    public static final String BANNER_AD_TYPE = "2";
    public static final String INTER_AD_TYPE = "3";
    public static final String REWARD_AD_TYPE = "1";

    public AdIdProvider() {
        clear();
        initMap();
    }

    public static AdIdProvider getInstance() {
        if (sAdIdProvider == null) {
            synchronized (AdIdProvider.class) {
                if (sAdIdProvider == null) {
                    sAdIdProvider = new AdIdProvider();
                }
            }
        }
        return sAdIdProvider;
    }

    private void initMap() {
        mAdIdMap.put(BANNER_AD_TYPE, new HashMap<>());
        mAdIdMap.put(INTER_AD_TYPE, new HashMap<>());
        mAdIdMap.put(REWARD_AD_TYPE, new HashMap<>());
    }

    @Override
    public void insert(Object... obj) {
        Log.d(TAG, "AdIdProvider--insert");
        // Each argument becomes text through String.valueOf, so a null is stored as "null"; fewer
        // than three arguments throw ArrayIndexOutOfBoundsException.
        handleAdId(String.valueOf(obj[0]), String.valueOf(obj[1]), String.valueOf(obj[2]));
    }

    @Override
    public Map query(Object... obj) {
        Log.d(TAG, "AdIdProvider--query");
        // Looks up the argument as given, without converting it to text: the Integer 2 finds
        // nothing, while the string "2" finds the BANNER_AD_TYPE map.
        return mAdIdMap.get(obj[0]);
    }

    @Override
    public void clear() {
        mAdIdMap.clear();
        initMap();
    }

    private void handleAdId(String adType, String posName, String id) {
        Log.d(TAG, "AdIdProvider--handleAdId");
        // An unknown type such as "4" is dropped silently; a repeated placement replaces its
        // earlier id.
        if (mAdIdMap.containsKey(adType)) {
            Map<String, String> mid = mAdIdMap.get(adType);
            mid.put(posName, id);
        }
    }

}
