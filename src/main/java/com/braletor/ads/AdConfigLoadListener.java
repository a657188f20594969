package com.braletor.ads;

/**
 * Result of the ad-config request chain: the merged config JSON, or {"code":…,"message":…} on
 * failure.
 */
public interface AdConfigLoadListener {

    void onSuccess(String config);

    /**
     * msg is JSON text, not a plain message.
     */
    void onFail(String msg);
}
