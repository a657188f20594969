/*
 * Wraps an IronSource banner as a BannerAdapter. setUp stores the activity and initializes the SDK
 * for banners. A fetch destroys any previous banner, builds a new one inside a hidden FrameLayout
 * and starts loading it, and a positioned show reveals that frame. The SDK's banner callbacks come
 * back through this object as the BannerListener and are forwarded to the base class events with
 * one shared result map. That map is cleared and refilled with adPositionId on each fetch and
 * show, so callbacks report the position of the most recent call. setUp must run before a fetch,
 * because the banner is created from the stored activity.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdType;
import com.braletor.ads.adapter.BannerAdapter;

import java.util.HashMap;
import java.util.Map;

public class IronSourceBannerAdapter extends BannerAdapter implements BannerListener {
    private Activity activity;
    private FrameLayout containLayout;
    /**
     * Current banner layout; each fetch destroys the old one before creating its replacement.
     */
    private IronSourceBannerLayout mBanner;
    /**
     * Event payload shared by fetch, show and all callbacks; holds adPositionId plus ad_errcode,
     * ad_errmsg or is_complete as events add them.
     */
    private Map<Object, Object> resultMap;

    public void close() {
    }

    public void hide() {
    }

    public void onBannerAdLeftApplication() {
    }

    public IronSourceBannerAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    public void setUp(Activity activity) {
        this.activity = activity;
        IronSourceInit.init(activity, Constant.CHANNEL_AD_APP_ID, IronSource.AD_UNIT.BANNER);
    }

    /**
     * Uses the SDK's standard BANNER size; the load result arrives later through onBannerAdLoaded
     * or onBannerAdLoadFailed.
     */
    public void realFetch(String adPositionId) {
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        IronSourceBannerLayout ironSourceBannerLayout = this.mBanner;
        if (ironSourceBannerLayout != null) {
            IronSource.destroyBanner(ironSourceBannerLayout);
        }
        this.mBanner = IronSource.createBanner(this.activity, ISBannerSize.BANNER);
        loadBanner(this.mBanner);
    }

    /**
     * Same as the standard fetch, but with a custom banner size of width by height.
     */
    public void realFetch(String adPositionId, int width, int height) {
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        IronSourceBannerLayout ironSourceBannerLayout = this.mBanner;
        if (ironSourceBannerLayout != null) {
            IronSource.destroyBanner(ironSourceBannerLayout);
        }
        // Only the size differs from the standard fetch; width and height go straight into
        // ISBannerSize.
        this.mBanner = IronSource.createBanner(this.activity, new ISBannerSize(width, height));
        loadBanner(this.mBanner);
    }

    private void loadBanner(IronSourceBannerLayout ironSourceBannerLayout) {
        // A container from an earlier fetch is emptied and detached from the activity's decor
        // view, and the base class's isShowBanner flag is reset, so only one banner frame stays
        // attached at a time.
        if (this.containLayout != null) {
            isShowBanner = false;
            this.containLayout.removeAllViews();
            ((FrameLayout) this.activity.getWindow().getDecorView()).removeView(this.containLayout);
        }
        // The banner goes into a new wrap-content frame that starts hidden; realShow
        // makes it visible.
        this.containLayout = new FrameLayout(this.activity);
        this.containLayout.addView(ironSourceBannerLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.containLayout.setVisibility(View.GONE);
        ironSourceBannerLayout.setBannerListener(this);
        // The listener is set before loadBanner, so the load callbacks for this banner come to
        // this adapter.
        IronSource.loadBanner(ironSourceBannerLayout);
    }

    /**
     * Only records the position; this overload never makes the banner visible.
     */
    public void realShow(String adPositionId) {
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
    }

    public void realShow(Activity activity, int location, String adPositionId) {
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        // A show before any fetch fails at once with code -1 and never reaches the base class.
        if (this.mBanner == null || this.containLayout == null) {
            this.resultMap.put("ad_errcode", "-1");
            this.resultMap.put("ad_errmsg", "banner not loaded");
            onAdShowFail(this.resultMap);
            return;
        }
        // The base class handles placement for the location first, then the frame is made visible.
        super.realShow(activity, location, adPositionId);
        showBanner(true);
    }

    public void realShow(Activity activity, int x, int y, String adPositionId) {
        Map<Object, Object> map = this.resultMap;
        if (map == null) {
            this.resultMap = new HashMap();
        } else {
            map.clear();
        }
        this.resultMap.put("adPositionId", adPositionId);
        if (this.mBanner == null || this.containLayout == null) {
            this.resultMap.put("ad_errcode", "-1");
            this.resultMap.put("ad_errmsg", "banner not loaded");
            onAdShowFail(this.resultMap);
            return;
        }
        super.realShow(activity, x, y, adPositionId);
        showBanner(true);
    }

    /**
     * Destroys the banner in the SDK but keeps both references, so showBanner and getView still
     * act on the old container until the next fetch replaces it.
     */
    public void recycle() {
        isShowBanner = false;
        IronSourceBannerLayout ironSourceBannerLayout = this.mBanner;
        if (ironSourceBannerLayout != null) {
            IronSource.destroyBanner(ironSourceBannerLayout);
        }
    }

    /**
     * Nothing happens before the first fetch.
     */
    public void showBanner(boolean isShow) {
        FrameLayout frameLayout = this.containLayout;
        if (frameLayout != null) {
            frameLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the wrapping frame, not the banner layout; with no banner it reports a load failure
     * with code -1 and returns null.
     */
    public View getView() {
        if (this.mBanner != null) {
            return this.containLayout;
        }
        this.resultMap.put("ad_errcode", "-1");
        this.resultMap.put("ad_errmsg", "banner is null");
        onAdLoadFail(this.resultMap);
        return null;
    }

    public void onBannerAdLoaded() {
        onAdLoadSuccess(this.resultMap);
    }

    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        // The numeric SDK error code is stored as a string, matching the -1 codes set elsewhere.
        this.resultMap.put("ad_errcode", ironSourceError.getErrorCode() + "");
        this.resultMap.put("ad_errmsg", ironSourceError.getErrorMessage());
        onAdLoadFail(this.resultMap);
    }

    public void onBannerAdClicked() {
        onAdClicked(this.resultMap);
    }

    /**
     * Passes the current container and result map to the base class's getViewConfig.
     */
    public void onBannerAdScreenPresented() {
        getViewConfig(getView(), this.resultMap);
    }

    public void onBannerAdScreenDismissed() {
        // Banners have no completion, so is_complete is always false on close.
        this.resultMap.put("is_complete", Boolean.valueOf(false));
        onAdClosed(this.resultMap);
    }
}
