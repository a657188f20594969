package com.braletor.engine_common.listener;

import com.braletor.ads.AdConfigLoadListener;

/**
 * Result of AdImpl.initAd: the ad config JSON, or the failure text, as the ads module reports them.
 */
public interface IAdConfigLoadListener extends AdConfigLoadListener {
}
