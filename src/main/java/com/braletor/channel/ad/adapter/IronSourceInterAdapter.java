/*
 * Wraps the IronSource interstitial as an InterAdapter. setUp initializes the SDK for
 * interstitials and registers this object as its interstitial listener, realFetch starts a load,
 * and realShow shows the ad only if the SDK reports it ready. SDK callbacks become the base
 * class's load, show, click and close events, each carrying one shared result map that fetch and
 * show clear and refill with adPositionId. The onAd overrides at the end only call the base class
 * and then log.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdType;
import com.braletor.ads.adapter.InterAdapter;

import java.util.HashMap;
import java.util.Map;

public class IronSourceInterAdapter extends InterAdapter implements InterstitialListener {
    private Activity activity;
    private final String TAG = ("LogUtils_" + IronSourceInterAdapter.class.getName());
    /**
     * Shared by fetch, show and all callbacks; callbacks add error fields or is_complete to
     * whatever the last call left in it.
     */
    private Map<Object, Object> resultMap;

    public void close() {
    }

    public void hide() {
        Log.i(this.TAG, "hide");
    }

    public void realFetch(String adPositionId, int width, int height) {
    }

    public IronSourceInterAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    public void setUp(Activity activity) {
        this.activity = activity;
        Log.i(this.TAG, "Setup Inter AD adapter");
        IronSourceInit.init(activity, Constant.CHANNEL_AD_APP_ID, IronSource.AD_UNIT.INTERSTITIAL);
        // The listener is registered on the SDK itself, so setUp must run before a fetch for load
        // results to reach this adapter.
        IronSource.setInterstitialListener(this);
    }

    public void realFetch(String adPositionId) {
        Log.d(this.TAG, "Start fetch Intertstitial");
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        // Returns without a result; success arrives in onInterstitialAdReady and failure in
        // onInterstitialAdLoadFailed.
        IronSource.loadInterstitial();
    }

    public void realFetch(String adPositionId, String extra) {
    }

    public void realShow(String adPositionId) {
        Log.d(this.TAG, "Let's show Interstitial");
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        // When the ad is not ready, the show fails at once with code -1 and no SDK show call is
        // made.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return;
        }
        this.resultMap.put("ad_errcode", "-1");
        this.resultMap.put("ad_errmsg", "Interstitial is unready");
        onAdShowFail(this.resultMap);
    }

    public void realShow(String adPositionId, String extra) {
    }

    public void recycle() {
    }

    public void onInterstitialAdReady() {
        onAdLoadSuccess(this.resultMap);
    }

    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceInterAdapter--onFetchAdFail:");
        sb.append(ironSourceError.toString());
        Log.i(this.TAG, sb.toString());
        // The error code is stored as a string so it matches the -1 code set by realShow.
        this.resultMap.put("ad_errcode", ironSourceError.getErrorCode() + "");
        this.resultMap.put("ad_errmsg", ironSourceError.getErrorMessage());
        onAdLoadFail(this.resultMap);
    }

    /**
     * Show success is reported when the ad opens; onInterstitialAdShowSucceeded below adds
     * nothing.
     */
    public void onInterstitialAdOpened() {
        onAdShowSuccess(this.resultMap);
    }

    public void onInterstitialAdClosed() {
        // Interstitials have no reward, so is_complete is always false.
        this.resultMap.put("is_complete", Boolean.valueOf(false));
        onAdClosed(this.resultMap);
    }

    public void onInterstitialAdShowSucceeded() {
    }

    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceInterAdapter--onShowAdFail:");
        sb.append(ironSourceError.toString());
        Log.i(this.TAG, sb.toString());
        this.resultMap.put("ad_errcode", ironSourceError.getErrorCode() + "");
        this.resultMap.put("ad_errmsg", ironSourceError.getErrorMessage());
        onAdShowFail(this.resultMap);
    }

    public void onInterstitialAdClicked() {
        onAdClicked(this.resultMap);
    }

    public void onAdLoadSuccess(Map<Object, Object> map) {
        super.onAdLoadSuccess(map);
        Log.i(this.TAG, "onAdLoadSuccess");
    }

    public void onAdLoadFail(Map<Object, Object> map) {
        super.onAdLoadFail(map);
        Log.i(this.TAG, "onAdLoadFail");
    }

    public void onAdShowSuccess(Map<Object, Object> map) {
        super.onAdShowSuccess(map);
        Log.i(this.TAG, "onAdShowSuccess");
    }

    public void onAdShowFail(Map<Object, Object> map) {
        super.onAdShowFail(map);
        Log.i(this.TAG, "onAdShowFail");
    }

    public void onAdClosed(Map<Object, Object> map) {
        super.onAdClosed(map);
        Log.i(this.TAG, "onAdClosed");
    }

    public void onAdClicked(Map<Object, Object> map) {
        super.onAdClicked(map);
        Log.i(this.TAG, "onAdClicked");
    }
}
