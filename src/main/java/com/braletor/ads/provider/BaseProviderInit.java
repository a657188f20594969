/*
 * Init hook whose only action is a debug log under the shared tag.
 */
package com.braletor.ads.provider;

import android.app.Application;
import android.util.Log;

public class BaseProviderInit {
    public void init(Application application) {
        Log.d(AdIdProvider.TAG, "BaseProviderInit init");
    }
}
