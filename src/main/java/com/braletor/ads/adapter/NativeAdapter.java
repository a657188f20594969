/*
 * Gives native adapters empty bodies for every fetch, show and setUp variant, so a subclass
 * overrides only what it uses and must still implement showNativeView, recycle, hide and close. An
 * overload that a subclass does not override does nothing and fires no callback. setLandscape
 * sizes layout params to half the display in landscape, as BannerAdapter does.
 */
package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.braletor.ads.BradedexAdType;

public abstract class NativeAdapter extends BaseAdapter {
    public NativeAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    @Override
    public void realShow(String adPositionId) {

    }

    @Override
    public void realShow(String adPositionId, String s) {

    }

    @Override
    public void realFetch(String adPositionId, String s) {

    }

    @Override
    public void realFetch(String adPositionId, int width, int height) {

    }

    @Override
    public void realFetch(String adPositionId) {

    }

    @Override
    public void setUp(Activity activity) {

    }

    @Override
    public void realShow(Activity activity, int location, String adPositionId) {

    }

    @Override
    public void realShow(Activity activity, int x, int y, String adPositionId) {

    }

    @Override
    public void realShow(Activity activity, String adPositionId, String s, String w) {

    }

    /**
     * E.g. a 2400x1080 landscape display gives params of 1200x540; in portrait the params are left
     * untouched.
     */
    public void setLandscape(Activity mActivity, FrameLayout.LayoutParams layoutParams) {
        Configuration cf = mActivity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = cf.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            int width = 0;
            int height = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            layoutParams.width = (int) (width * 0.5);
            layoutParams.height = (int) (height * 0.5);
        }
    }

    public abstract void showNativeView(boolean visible);
}
