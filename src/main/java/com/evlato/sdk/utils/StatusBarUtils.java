/*
 * Puts a window into sticky immersive full screen, hiding the status and navigation bars.
 */
package com.evlato.sdk.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hides the system bars on the SDK's windows so they match the full-screen game.
 */
public class StatusBarUtils {

    /**
     * No code in this class sets it to false.
     */
    private static boolean sEnabled = true;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void apply(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout flags size the content as if the bars were hidden, so it does not shift when
        // a swipe shows them briefly.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
