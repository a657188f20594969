/*
 * Records whether the game window has a display cutout and how deep it is, and reports both as
 * JSON. init() posts the read to the decor view, so the values are filled in later on the UI
 * thread. A getNotchInfo() call before that reports has_notch false and notch_height 0.
 */
package com.evlato.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The display cutout (notch) of the game's window, read once the window is attached.
 */
public class NotchHelper {

    private static boolean sHasNotch;
    private static int sNotchHeight;

    public static void init(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                sHasNotch = cutout != null;
                // The deeper of the top and left insets covers both orientations: top 80 and left
                // 0 gives 80.
                sNotchHeight = cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
            }
        });
    }

    public static String getNotchInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("has_notch", sHasNotch);
            info.put("notch_height", sNotchHeight);
        } catch (JSONException e) {
            LogUtils.i("NotchHelper: " + e);
        }
        return info.toString();
    }
}
