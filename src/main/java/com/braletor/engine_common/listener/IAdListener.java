package com.braletor.engine_common.listener;

import com.braletor.ads.BradedexAdListener;

/**
 * Ad events handed on by AdImpl, each with the adapter's result map, as the ads module reports them.
 */
public interface IAdListener extends BradedexAdListener {
}
