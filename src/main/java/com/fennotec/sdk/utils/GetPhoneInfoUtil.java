package com.fennotec.sdk.utils;

import android.app.Activity;

import com.fennotec.sdk.config.SdkConfig;

/**
 * Fills {@link PhoneInfo} from the app config that {@link SdkConfig#init} read.
 */
public class GetPhoneInfoUtil {

    /**
     * The activity is not used. SdkConfig.init must have run first, or all three fields stay null.
     */
    public static void getPhoneInfoByReflect(Activity activity) {
        PhoneInfo.appId = SdkConfig.get("app_id");
        PhoneInfo.platformId = SdkConfig.get("platform_id");
        PhoneInfo.appKey = SdkConfig.get("app_key");
    }
}
