/*
 * Base for classes that build a set of adapters for a context, plus four flags that setAdType
 * fills; the flags stay false until it is called, and subclasses decide how register uses them.
 */
package com.braletor.ads.provider;

import android.content.Context;

import com.braletor.ads.adapter.BaseAdapter;

import java.util.Set;

public abstract class BaseProvider {
    protected boolean hasBanner;
    protected boolean hasInter;
    protected boolean hasReward;
    protected boolean hasNative;

    public abstract Set<BaseAdapter> register(Context context);

    public void setAdType(boolean hasBanner, boolean hasInter, boolean hasReward, boolean hasNative) {
        this.hasBanner = hasBanner;
        this.hasInter = hasInter;
        this.hasReward = hasReward;
        this.hasNative = hasNative;
    }
}
