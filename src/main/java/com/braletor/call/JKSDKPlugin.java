/*
 * Empty application lifecycle hooks for create, terminate, low memory, memory trim and
 * configuration change; every method here does nothing, so calling them has no effect.
 */
package com.braletor.call;

import android.app.Application;
import android.content.res.Configuration;

public class JKSDKPlugin {
    public void onApplicationCreate(Application application) {}

    public void onApplicationTerminate(Application application) {}

    public void onApplicationLowMemory(Application application) {}

    public void onApplicationTrimMemory(Application application, int level) {}

    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {}
}
