package com.evlato.sdk.ui.popup;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text that looks like a link: underlined.
 */
public class LinkTextView extends TextView {

    public LinkTextView(Context context) {
        super(context);
        // OR keeps the paint flags already set and adds underlining.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
