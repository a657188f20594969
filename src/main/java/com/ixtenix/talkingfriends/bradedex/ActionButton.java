/*
 * Gives the dialogs' buttons one shared look, so callers set only the text, the listener and, for
 * grey buttons, a new background.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The dialogs' button: centred white text on a rounded orange background.
 */
public class ActionButton extends TextView {

    public ActionButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(15);
        // The 20 dp radius is converted to pixels, so the corners look the same on every screen
        // density.
        float radius = DensityUtils.dpToPx(context, 20);
        setBackground(new RoundRectDrawable(Color.parseColor("#F07A1A"), radius, radius, radius, radius));
    }
}
