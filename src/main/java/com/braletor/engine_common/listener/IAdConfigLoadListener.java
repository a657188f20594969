package com.braletor.engine_common.listener;

/**
 * Result of AdImpl.initAd: the ad config JSON, or the failure text.
 */
public interface IAdConfigLoadListener {

    void onSuccess(String config);

    void onFail(String msg);
}
