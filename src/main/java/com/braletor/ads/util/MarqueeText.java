/*
 * TextView that always reports itself focused, so behavior that depends on focus, such as marquee
 * scrolling of text ellipsized as marquee, runs without real focus; the constructors only pass
 * their arguments on.
 */
package com.braletor.ads.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {
    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
