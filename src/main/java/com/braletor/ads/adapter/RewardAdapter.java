/*
 * Gates rewarded-ad fetching the way InterAdapter does, but with its own static isFetch, so an
 * interstitial in flight does not block a reward fetch. The flag clears on load failure, show
 * success, show failure, completion and close, and setUp clears it as well. onAdShowComplete
 * reports the finished reward straight to the listener.
 */
package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdType;
import com.braletor.ads.config.TrackSdkConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class RewardAdapter extends BaseAdapter {

    protected static boolean isFetch = false;//全局变量，每次只允许请求和展示一个广告

    public RewardAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    @Override
    public void setUp(Activity activity) {
        Log.d(Constant.TAG, "RewardAdapter--setUp" + isFetch);
        // Clearing the flag here reopens the gate even while a fetch is in flight, so the next
        // fetch after setUp reaches realFetch.
        isFetch = false;
    }

    @Override
    public void realShow(String adPositionId, String s) {

    }

    @Override
    public void realFetch(String adPositionId, String s) {

    }

    @Override
    public void realShow(Activity activity, int location, String adPositionId) {
    }

    @Override
    public void realShow(Activity activity, int x, int y, String adPositionId) {

    }

    @Override
    public void realShow(Activity activity, String adPositionId, String s, String w) {

    }

    @Override
    public void fetch(String adPositionId) {
        Log.d(Constant.TAG, "RewardAdapter--fetch" + isFetch);
        String openMulti = TrackSdkConfig.getInstance().get("open_multi_ad_fetch");
        if (!TextUtils.isEmpty(openMulti) && openMulti.equals("1")) {
            realFetch(adPositionId);
        } else {
            if (!isFetch) {
                isFetch = true;
                // Calls realFetch directly rather than going through super.fetch, so the base
                // fetch log is not written on this path.
                realFetch(adPositionId);
            } else {
                Map<Object, Object> result = new HashMap<>();
                result.put(Constant.AD_POSITION_ID, adPositionId);
                // Reports success without fetching while a request is in flight or loaded; the map
                // holds only the position id and the ad type.
                super.onAdLoadSuccess(result);
            }
        }

    }

    @Override
    public void show(String adPositionId) {
        super.show(adPositionId);
    }

    @Override
    public void onAdLoadSuccess(Map<Object, Object> result) {
        super.onAdLoadSuccess(result);
    }

    @Override
    public void onAdLoadFail(Map<Object, Object> result) {
        super.onAdLoadFail(result);
        isFetch = false;
    }

    @Override
    public void onAdShowSuccess(Map<Object, Object> result) {
        super.onAdShowSuccess(result);
        isFetch = false;
    }

    @Override
    public void onAdShowFail(Map<Object, Object> result) {
        super.onAdShowFail(result);
        // Unlike InterAdapter, a show failure reopens the gate at once, with no three-minute wait.
        isFetch = false;
    }

    @Override
    public void onAdClicked(Map<Object, Object> result) {
        super.onAdClicked(result);
    }

    public void onAdShowComplete(Map<Object, Object> result) {
        // Skips the base helpers, so AD_TYPE is not added to this map, and adListener must already
        // be set.
        adListener.showComplete(result);
        isFetch = false;
    }

    @Override
    public void onAdClosed(Map<Object, Object> result) {
        super.onAdClosed(result);
        isFetch = false;
    }
}
