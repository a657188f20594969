package com.evlato.sdk.callback;

import android.os.Bundle;

/**
 * What a popup page reports: an event code and its data.
 */
public interface PageCall {
    /**
     * The codes and the data are whatever the page chose to report.
     */
    void onPageEvent(int eventType, Bundle data);
}
