/*
 * Shared IronSource setup that the banner, interstitial and reward adapters call from setUp with
 * their own ad unit: it validates the integration, enables network-state tracking, sets the user
 * ID to the advertiser ID, then initializes the SDK with the app key.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

public class IronSourceInit {
    private static String TAG = ("LogUtils_" + IronSourceInit.class.getName());

    public static void init(Activity activity, String appKey, IronSource.AD_UNIT adUnit) {
        IntegrationHelper.validateIntegration(activity);
        IronSource.getAdvertiserId(activity);
        IronSource.shouldTrackNetworkState(activity, true);
        String advertiserId = IronSource.getAdvertiserId(activity);
        Log.d(TAG, "IronSourceInit--init--userId:" + advertiserId);
        IronSource.setUserId(advertiserId);
        IronSource.init(activity, appKey, adUnit);
    }
}
