/*
 * Defines the contract every ad adapter follows. Each public fetch or show overload logs, then
 * hands off to the matching abstract realFetch or realShow that subclasses implement. The on*
 * helpers carry results back the other way: they stamp the ad type label into the result map and
 * forward it to the listener. A listener must be set before any callback fires, because every
 * helper calls it without a null check.
 */
package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdListener;
import com.braletor.ads.BradedexAdType;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAdapter {
    public Context context;
    private String gridName;
    protected BradedexAdType adType;
    protected BradedexAdListener adListener;
    private JSONObject resultJson;

    public BaseAdapter(Context context, String gridName, BradedexAdType adType) {
        this.context = context;
        this.gridName = gridName;
        this.adType = adType;
    }

    public void setAdListener(BradedexAdListener adListener) {
        this.adListener = adListener;
    }

    public BradedexAdType getAdType() {
        return adType;
    }

    public String getGridName() {
        return gridName;
    }

    /**
     * Subclasses decide what preparation means; RewardAdapter uses it to clear its fetch gate, and
     * NativeAdapter leaves it empty.
     */
    public abstract void setUp(Activity activity);

    public abstract void realFetch(String adPositionId);

    /**
     * InterAdapter and RewardAdapter override this; on their gated path they can report a load
     * success without fetching at all.
     */
    public void fetch(String adPositionId) {
        Log.d(Constant.TAG, "BaseAdapter--fetch");
        realFetch(adPositionId);
    }

    public abstract void realFetch(String adPositionId, String s);

    public void fetch(String adPositionId, String s) {
        Log.d(Constant.TAG, "BaseAdapter--fetch");
        realFetch(adPositionId, s);
    }

    public abstract void realFetch(String adPositionId, int width, int height);

    public void fetch(String adPositionId, int width, int height) {
        Log.d(Constant.TAG, "BaseAdapter--fetch");
        realFetch(adPositionId, width, height);
    }

    public abstract void realShow(String adPositionId);

    public void show(String adPositionId) {
        Log.d(Constant.TAG, "BaseAdapter--show");
        realShow(adPositionId);
    }

    public abstract void realShow(String adPositionId, String s);

    public void show(String adPositionId, String s) {
        Log.d(Constant.TAG, "BaseAdapter--show");
        realShow(adPositionId, s);
    }

    /**
     * The location and x/y variants are the ones BannerAdapter implements to attach its view; the
     * interstitial and reward bases leave them empty.
     */
    public abstract void realShow(Activity activity, int location, String adPositionId);

    public void show(Activity activity, int location, String adPositionId) {
        Log.d(Constant.TAG, "BaseAdapter--show");
        realShow(activity, location, adPositionId);
    }

    public abstract void realShow(Activity activity, int x, int y, String adPositionId);

    public void show(Activity activity, int x, int y, String adPositionId) {
        Log.d(Constant.TAG, "BaseAdapter--show");
        realShow(activity, x, y, adPositionId);
    }

    public abstract void realShow(Activity activity, String adPositionId, String s, String w);

    public void show(Activity activity, String adPositionId, String s, String w) {
        Log.d(Constant.TAG, "BaseAdapter--show");
        realShow(activity, adPositionId, s, w);
    }

    /**
     * A null map reaches the listener as null. Otherwise AD_TYPE is written, replacing any value
     * the caller put there, e.g. "interstitial" for INTER.
     */
    public void onAdLoadSuccess(Map<Object, Object> result) {
        Log.d(Constant.TAG, "BaseAdapter--onAdLoadSuccess:" + adType.getAdType());
        if (result != null) {
            result.put(Constant.AD_TYPE, adType.getAdType());
        }
        adListener.loadSuccess(result);
    }

    /**
     * Same stamping as onAdLoadSuccess; subclasses override these helpers to clear their fetch
     * gates after the listener has been told.
     */
    public void onAdLoadFail(Map<Object, Object> result) {
        Log.d(Constant.TAG, "BaseAdapter--onAdLoadFail");
        if (result != null) {
            result.put(Constant.AD_TYPE, adType.getAdType());
        }
        adListener.loadFail(result);
    }

    public void onAdShowSuccess(Map<Object, Object> result) {
        Log.d(Constant.TAG, "BaseAdapter--onAdShowSuccess");
        if (result != null) {
            result.put(Constant.AD_TYPE, adType.getAdType());
        }
        adListener.showSuccess(result);
    }

    public void onAdShowFail(Map<Object, Object> result) {
        Log.d(Constant.TAG, "BaseAdapter--onAdShowFail");
        if (result != null) {
            result.put(Constant.AD_TYPE, adType.getAdType());
        }
        adListener.showFail(result);
    }

    public void onAdClosed(Map<Object, Object> result) {
        Log.d(Constant.TAG, "BaseAdapter--onAdClosed");
        if (result != null) {
            result.put(Constant.AD_TYPE, adType.getAdType());
        }
        adListener.adClosed(result);
    }

    public void onAdClicked(Map<Object, Object> result) {
        Log.d(Constant.TAG, "BaseAdapter--onAdClicked");
        if (result != null) {
            result.put(Constant.AD_TYPE, adType.getAdType());
        }
        adListener.adClicked(result);
    }

    public abstract void recycle();

    public abstract void hide();

    public abstract void close();

}
