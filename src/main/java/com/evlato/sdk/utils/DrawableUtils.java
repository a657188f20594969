package com.evlato.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Looks a drawable up by its resource name; null for no name or an unknown one.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // getIdentifier returns 0 for an unknown name. That gives null here, and
        // setBackground(null) leaves the view with no background.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
