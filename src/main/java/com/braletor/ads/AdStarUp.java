/*
 * Runs a channel provider's application-time setup: the provider name comes from AdSdkConfig, the
 * matching Init class is loaded by reflection, kept in a public static field and handed the
 * Application.
 */
package com.braletor.ads;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.braletor.ads.config.AdSdkConfig;
import com.braletor.ads.provider.BaseProviderInit;

public class AdStarUp {

    public static final String CLASS_PACKAGE = "com.braletor.channel.ad.provider.";
    public static BaseProviderInit baseProviderInit;

    public static void initApplication(Application application) {
        Log.d("LogUtils", "AdStarUp--initApplication");
        AdSdkConfig.init(application);
        String className = AdSdkConfig.get("lib_ad_reflex_class_name");
        if (!TextUtils.isEmpty(className)) {
            // With the config value "Foo " the class loaded is
            // com.braletor.channel.ad.provider.FooInit; the value is trimmed here but not in
            // AdManager's lookup of the same key.
            baseProviderInit = createProviderInit(CLASS_PACKAGE + className.trim() + "Init");
            if (baseProviderInit != null) {
                baseProviderInit.init(application);
            }
        } else {
            Log.d("LogUtils", "AdStarUp--sReflexClassName is null");
        }
    }

    /**
     * Returns null after logging the cause when the class cannot be found, created through its
     * no-argument constructor or cast.
     */
    public static BaseProviderInit createProviderInit(String className) {
        BaseProviderInit baseProviderInit = null;
        try {
            Class providerClass = Class.forName(className);
            baseProviderInit = (BaseProviderInit) providerClass.newInstance();
        } catch (Exception e) {
            Log.d("LogUtils", "BaseProviderInit--createProviderInit error : " + e.getCause());
            e.printStackTrace();
        }
        return baseProviderInit;
    }
}
