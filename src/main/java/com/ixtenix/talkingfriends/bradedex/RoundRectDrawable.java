package com.ixtenix.talkingfriends.bradedex;

import android.graphics.drawable.GradientDrawable;

/**
 * A solid rectangle of one colour with its own radius (px) at each corner.
 */
public class RoundRectDrawable extends GradientDrawable {

    public RoundRectDrawable(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setColor(color);
        // GradientDrawable takes an x and a y radius per corner, clockwise from the top left.
        setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
