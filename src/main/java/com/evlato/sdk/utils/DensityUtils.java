package com.evlato.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixels, with the system metrics when there is no context.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // Rounds to the nearest pixel: 15 dp at density 2.625 is 39.375, plus 0.5 truncates to 39
        // px.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
