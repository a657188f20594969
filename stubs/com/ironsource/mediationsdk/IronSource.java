package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the ironSource mediation SDK's static API (only the members the IronSource
 * adapters call). It serves ads from memory: rewarded video is available as soon as it is
 * initialised, an interstitial is ready after a load, a banner loads at once. Every callback is
 * posted to the main looper; one listener per ad unit, the last one set wins.
 */
public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;

    /**
     * A fixed id, where the SDK returns the device's advertising id.
     */
    public static String getAdvertiserId(Context context) {
        return "00000000-0000-0000-0000-000000000000";
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /**
     * Ignored here.
     */
    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        for (AD_UNIT unit : units) {
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                rewardedVideoAvailable = true;
                MAIN.post(() -> {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                    }
                });
            }
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /** Plays the video to its end: opened, started, ended, rewarded, then closed. */
    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            MAIN.post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show")));
            return;
        }
        MAIN.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement());
            listener.onRewardedVideoAdClosed();
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Never fails to load, unlike the SDK.
     */
    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        MAIN.post(() -> {
            interstitialReady = true;
            listener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Shows the loaded interstitial; the user closes it straight away. */
    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        interstitialReady = false;
        MAIN.post(() -> {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        MAIN.post(() -> {
            if (banner.listener != null) {
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.listener = null;
        if (banner.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
