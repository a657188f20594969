package com.evlato.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the SDK's screens.
 */
public class FontUtils {

    /**
     * The context is not used; every screen gets the system default typeface.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
