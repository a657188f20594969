/*
 * Reads the orientation from a context's current resource configuration, either as a landscape
 * test that logs its result or as the raw orientation constant.
 */
package com.braletor.ads.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class ScreenUtils {

    /**
     * Return whether screen is landscape.
     *
     * @return True actually {@link Configuration#ORIENTATION_LANDSCAPE}, false otherwise.
     */
    public static boolean isScreenLandscape(Context activity) {
        // For a Context, checkObject returns true only when it is null, since a Context is none of
        // the types it treats as empty.
        if (EmptyUtils.checkObject(activity)) {
            return false;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("LogUtils", "横屏=======================>");
            return true;
        } else {
            Log.i("LogUtils", "竖屏=======================>");
            return false;
        }
    }

    /**
     * Unlike isScreenLandscape, this does no null checks, so a null context throws
     * NullPointerException; it returns a Configuration constant such as ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation;
    }
}
