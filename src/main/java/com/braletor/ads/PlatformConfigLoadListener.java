package com.braletor.ads;

/**
 * Told when the platform config request has set the channel ids, from the server or from the
 * local config.
 */
public interface PlatformConfigLoadListener {

    /**
     * Fires for the server and the local config alike; neither is an error.
     */
    void onFinish();
}
