package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for the ironSource SDK's banner view: a FrameLayout holding one solid block of the
 * banner's size, in place of the ad's creative.
 */
public class IronSourceBannerLayout extends FrameLayout {

    BannerListener listener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        View creative = new View(activity);
        creative.setBackgroundColor(Color.rgb(255, 193, 7));
        addView(creative, new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
