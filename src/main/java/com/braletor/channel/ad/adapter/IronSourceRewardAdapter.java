/*
 * Wraps the IronSource rewarded video as a RewardAdapter. A fetch makes no load request: it checks
 * the SDK's current availability and reports load success or failure at once. realShow asks the
 * SDK to show and leaves the outcome to the RewardedVideoListener callbacks. Those callbacks drive
 * a small state machine: whichever of opened or started comes first reports show success and
 * clears isComplete, the reward callback sets it, and close reports it as is_complete. Each
 * outgoing event is stamped with the position id of the fetch or show it belongs to.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdType;
import com.braletor.ads.adapter.RewardAdapter;

import java.util.HashMap;
import java.util.Map;

public class IronSourceRewardAdapter extends RewardAdapter implements RewardedVideoListener {
    private Activity activity;
    private final String TAG = ("LogUtils_" + IronSourceRewardAdapter.class.getName());
    /**
     * Position ids of the last fetch and last show; the onAd overrides write one of them into
     * every event.
     */
    private String fetchPositionId = "";
    /**
     * True only after a reward in the current show; read when the ad closes.
     */
    private boolean isComplete = false;
    private boolean isFetched;
    private boolean isLoadSuccess = false;
    /**
     * Guards against reporting show success twice when both the opened and started callbacks fire
     * for one show.
     */
    private boolean isShowSuccess = false;
    private Map<Object, Object> resultMap;
    private String showPositionId = "";

    public void close() {
    }

    public void hide() {
        Log.i(this.TAG, "hide");
    }

    public void onRewardedVideoAdEnded() {
        Log.i(this.TAG, "IronSourceRewardAdapter--onRewardedVideoAdEnded");
    }

    public void realFetch(String adPositionId, int width, int height) {
    }

    public IronSourceRewardAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    public void setUp(Activity activity) {
        this.activity = activity;
        Log.i(this.TAG, "Setup Reward AD adapter");
        // The listener is set before init, so availability callbacks raised during initialization
        // already reach this adapter.
        IronSource.setRewardedVideoListener(this);
        IronSourceInit.init(activity, Constant.CHANNEL_AD_APP_ID, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    public void realFetch(String adPositionId) {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceRewardAdapter--realFetch:");
        sb.append(IronSource.isRewardedVideoAvailable());
        Log.i(this.TAG, sb.toString());
        this.fetchPositionId = adPositionId;
        // Unlike realShow, a fetch builds a fresh map, so it does not clear a map that earlier
        // events received.
        this.resultMap = new HashMap();
        this.resultMap.put("adPositionId", adPositionId);
        // If the SDK has no video available at this moment, the fetch fails with code -1; later
        // availability changes do not report a load.
        if (IronSource.isRewardedVideoAvailable()) {
            onAdLoadSuccess(this.resultMap);
            return;
        }
        this.resultMap.put("ad_errcode", "-1");
        this.resultMap.put("ad_errmsg", "reward ad load fail");
        onAdLoadFail(this.resultMap);
    }

    public void realShow(String adPositionId) {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceRewardAdapter--realShow:");
        sb.append(IronSource.isRewardedVideoAvailable());
        Log.i(this.TAG, sb.toString());
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        this.isShowSuccess = false;
        this.showPositionId = adPositionId;
        // No availability check is made here; the outcome comes only through the listener
        // callbacks.
        IronSource.showRewardedVideo();
    }

    public void recycle() {
    }

    public void onRewardedVideoAdOpened() {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceInterAdapter--");
        sb.append("onRewardedVideoAdOpened");
        Log.i(this.TAG, sb.toString());
        // Example: for opened, then started, then rewarded, then closed, only opened reports show
        // success, rewarded sets isComplete to true, and the close event carries is_complete true;
        // without the reward it carries false.
        if (!this.isShowSuccess) {
            this.isComplete = false;
            this.isShowSuccess = true;
            onAdShowSuccess(this.resultMap);
        }
    }

    public void onRewardedVideoAdClosed() {
        this.resultMap.put("is_complete", Boolean.valueOf(this.isComplete));
        onAdClosed(this.resultMap);
    }

    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // Only recorded and logged; this callback sends no event to the base class.
        this.isLoadSuccess = available;
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceRewardAdapter--onRewardedVideoAvailabilityChanged:");
        sb.append(this.isLoadSuccess);
        Log.i(this.TAG, sb.toString());
    }

    public void onRewardedVideoAdStarted() {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceRewardAdapter--");
        sb.append("onRewardedVideoAdStarted");
        Log.i(this.TAG, sb.toString());
        if (!this.isShowSuccess) {
            this.isComplete = false;
            this.isShowSuccess = true;
            onAdShowSuccess(this.resultMap);
        }
    }

    public void onRewardedVideoAdRewarded(Placement placement) {
        this.isComplete = true;
        onAdShowComplete(this.resultMap);
    }

    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        StringBuilder sb = new StringBuilder();
        sb.append("IronSourceRewardAdapter--");
        sb.append("onRewardedVideoAdShowFailed");
        sb.append(":");
        sb.append(ironSourceError.toString());
        Log.i(this.TAG, sb.toString());
        this.resultMap.put("ad_errcode", ironSourceError.getErrorCode() + "");
        this.resultMap.put("ad_errmsg", ironSourceError.getErrorMessage());
        onAdShowFail(this.resultMap);
    }

    public void onRewardedVideoAdClicked(Placement placement) {
        onAdClicked(this.resultMap);
    }

    /**
     * Load events take the fetch id, while the show, complete, close and click overrides below
     * take the show id, so a click during a show reports that show's position even if a fetch ran
     * in between.
     */
    public void onAdLoadSuccess(Map<Object, Object> map) {
        map.put("adPositionId", this.fetchPositionId);
        super.onAdLoadSuccess(map);
        Log.i(this.TAG, "onAdLoadSuccess");
    }

    public void onAdLoadFail(Map<Object, Object> map) {
        map.put("adPositionId", this.fetchPositionId);
        super.onAdLoadFail(map);
        Log.i(this.TAG, "onAdLoadFail");
    }

    public void onAdShowSuccess(Map<Object, Object> map) {
        map.put("adPositionId", this.showPositionId);
        super.onAdShowSuccess(map);
        Log.i(this.TAG, "onAdShowSuccess");
    }

    public void onAdShowFail(Map<Object, Object> map) {
        map.put("adPositionId", this.showPositionId);
        super.onAdShowFail(map);
        Log.i(this.TAG, "onAdShowFail");
    }

    public void onAdShowComplete(Map<Object, Object> map) {
        map.put("adPositionId", this.showPositionId);
        super.onAdShowComplete(map);
        Log.i(this.TAG, "onAdShowComplete");
    }

    public void onAdClosed(Map<Object, Object> map) {
        map.put("adPositionId", this.showPositionId);
        super.onAdClosed(map);
        Log.i(this.TAG, "onAdClosed");
    }

    public void onAdClicked(Map<Object, Object> map) {
        map.put("adPositionId", this.showPositionId);
        super.onAdClicked(map);
        Log.i(this.TAG, "onAdClicked");
    }
}
