package com.evlato.sdk.eventbus;

/**
 * Where a subscriber method runs. MAIN: on the main looper (at once when posted from it).
 */
public enum ThreadMode {
    MAIN
}
