/*
 * Gates interstitial fetching with a static isFetch flag shared by all interstitial adapters.
 * Unless the TrackSdkConfig value open_multi_ad_fetch is "1", a fetch made while the flag is set
 * skips loading and reports a load success at once. The flag clears on load failure, show success
 * and close, and on a show failure more than three minutes after the last load success.
 */
package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdType;
import com.braletor.ads.config.TrackSdkConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class InterAdapter extends BaseAdapter {
    //参数
    protected static boolean isFetch = false;//全局变量，每次只允许请求和展示一个广告

    private final long TIME_INTERVAL = 3 * 60 * 1000;//3min
    /**
     * Kept per instance and 0 until the first real load success, so a show failure before any load
     * always counts as past the three-minute limit.
     */
    private long mAdLoadSuccessTime = 0;//最近一次加载成功的时间

    public InterAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    @Override
    public void fetch(String adPositionId) {
        String openMulti = TrackSdkConfig.getInstance().get("open_multi_ad_fetch");
        // This path neither checks nor sets the flag, and it calls realFetch directly, which skips
        // the base log.
        if (!TextUtils.isEmpty(openMulti) && openMulti.equals("1")) {
            realFetch(adPositionId);
        } else {
            if (!isFetch) {
                isFetch = true;
                super.fetch(adPositionId);
            } else {
                Map<Object, Object> result = new HashMap<>();
                result.put(Constant.AD_POSITION_ID, adPositionId);
                // Calling the base version skips this class's override, so mAdLoadSuccessTime
                // stays unchanged; the map carries only the position id and the ad type.
                super.onAdLoadSuccess(result);
            }
        }
    }

    @Override
    public void show(String adPositionId) {
        super.show(adPositionId);
    }

    @Override
    public void show(String adPositionId, String s) {
        super.show(adPositionId, s);
    }

    @Override
    public void onAdLoadSuccess(Map<Object, Object> result) {
        super.onAdLoadSuccess(result);
        mAdLoadSuccessTime = System.currentTimeMillis();
    }

    @Override
    public void onAdLoadFail(Map<Object, Object> result) {
        super.onAdLoadFail(result);
        // The listener hears before the flag clears, so a listener that fetches again from inside
        // loadFail still hits the gate.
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
        /**
         * 如果在展示在不规范的情况下，或者其他因素导致广告无法展示的情况下,
         * 距加载成功超过180s（3min）后重置
         */
        if (System.currentTimeMillis() - mAdLoadSuccessTime > TIME_INTERVAL) {
            // E.g. load success at 0 s and show failure at 200 s: 200000 ms exceeds 180000, so the
            // gate reopens and the listener also gets loadFail. At 60 s the flag would stay set.
            isFetch = false;
            super.onAdLoadFail(result);
        }
    }

    @Override
    public void onAdClicked(Map<Object, Object> result) {
        super.onAdClicked(result);
    }

    @Override
    public void onAdClosed(Map<Object, Object> result) {
        super.onAdClosed(result);
        isFetch = false;
    }

    @Override
    public void realShow(Activity activity, int x, int y, String adPositionId) {

    }

    @Override
    public void realShow(Activity activity, int location, String adPositionId) {

    }

    @Override
    public void realShow(Activity activity, String adPositionId, String s, String w) {

    }

}
