/*
 * Converts dp to whole pixels by the display density, truncating the fraction: 15 dp at density
 * 1.5 gives 22.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
