/*
 * Builds the ad adapters for one network based on the banner, reward and interstitial flags
 * inherited from BaseProvider. It tags each adapter with the same network name and its own ad
 * type, and returns them in a set kept on the provider.
 */
package com.braletor.channel.ad.provider;

import android.content.Context;

import com.braletor.ads.BradedexAdType;
import com.braletor.ads.adapter.BaseAdapter;
import com.braletor.ads.provider.BaseProvider;
import com.braletor.channel.ad.adapter.IronSourceBannerAdapter;
import com.braletor.channel.ad.adapter.IronSourceInterAdapter;
import com.braletor.channel.ad.adapter.IronSourceRewardAdapter;

import java.util.HashSet;
import java.util.Set;

public class IronSourceAdProvider extends BaseProvider {
    /**
     * This set belongs to the instance and is never cleared, so calling register again adds to the
     * same set it returned before.
     */
    Set<BaseAdapter> registerProviders = new HashSet<>();

    @Override
    public Set<BaseAdapter> register(Context context) {
        if(hasBanner){
            IronSourceBannerAdapter provider = new IronSourceBannerAdapter(context,"ironsource", BradedexAdType.BANNER);
            registerProviders.add(provider);
        }
        if(hasReward){
            IronSourceRewardAdapter provider = new IronSourceRewardAdapter(context,"ironsource", BradedexAdType.REWARD);
            registerProviders.add(provider);
        }
        if(hasInter){
            IronSourceInterAdapter provider = new IronSourceInterAdapter(context,"ironsource", BradedexAdType.INTER);
            registerProviders.add(provider);
        }

        return registerProviders;
    }
}
