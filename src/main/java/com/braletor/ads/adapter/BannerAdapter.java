/*
 * Attaches a subclass-supplied banner view to the activity's decor view, placed either by a
 * location code or by x and y pixels. A static flag shared by every banner adapter lets only the
 * first show add the view; later shows on any instance call showBanner(true) instead.
 * getViewConfig measures the view after layout and reports its size through onAdShowSuccess.
 */
package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.braletor.ads.Constant;
import com.braletor.ads.BradedexAdType;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BannerAdapter extends BaseAdapter {
    private final String TAG = "LogUtils_" + BannerAdapter.class.getName();
    /**
     * Static, so one flag serves every banner subclass instance; this class never sets it back to
     * false, though subclasses can because it is protected.
     */
    protected static boolean isShowBanner = false;//全局变量，每次只允许展示一个banner

    //参数
    protected static int defaultIntervalTime = 30;//默认轮播刷新时间

    public BannerAdapter(Context context, String gridName, BradedexAdType adType) {
        super(context, gridName, adType);
    }

    /**
     * The location code indexes Constant.LOCATION directly, so 8 gives bottom and horizontal
     * centre. The cast works because Android's decor view is a FrameLayout.
     */
    @Override
    public void realShow(Activity activity, int location, String adPositionId) {
        Log.i(TAG, "show--location--" + isShowBanner);
        View view = getView();
        final FrameLayout content = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Constant.LOCATION[location];
        layoutParams.setMargins(0, 0, 0, 0);
        // Only the first show attaches the view. Later calls skip addView, so the params built
        // above, including a new location, are not applied to a banner that is already added.
        if (!isShowBanner) {
            isShowBanner = true;
            content.addView(view, layoutParams);
        } else {
            showBanner(isShowBanner);
        }
    }

    /**
     * A coordinate of -1 means centre on that axis: (-1,-1) centres both ways, (100,-1) puts the
     * view at x 100 and centres it vertically, and (-1,50) centres it horizontally at y 50.
     */
    @Override
    public void realShow(Activity activity, int x, int y, String adPositionId) {
        Log.i(TAG, "show--XY");
        View view = getView();
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (x == -1 && y == -1) {
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        } else {
            if (x == -1) {
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                view.setX(x);
            }
            if (y == -1) {
                lp.gravity = Gravity.CENTER_VERTICAL;
            } else {
                view.setY(y);
            }
        }
        if (!isShowBanner) {
            isShowBanner = true;
            decorView.addView(view, lp);
        } else {
            showBanner(isShowBanner);
        }
    }

    /**
     * In landscape this sets the params to half the default display, e.g. 1920x1080 becomes
     * 960x540; in portrait the params are left unchanged.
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

    public abstract void showBanner(boolean isShow);

    public abstract View getView();

    /**
     * Returns "{}" at once. The real size is stored later by the posted runnable under
     * AD_VIEW_DATA in the caller's map, and onAdShowSuccess then fires, so callers must take the
     * size from that callback, not from the return value.
     */
    public String getViewConfig(final View view, final Map<Object, Object> result) {
        view.post(new Runnable() {
            /**
             * 通过post获取宽高
             */
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                // Posting defers this read until the view's queue runs it, by which time layout
                // has normally measured the view; read earlier, both values could be 0.
                int w = view.getWidth();
                int h = view.getHeight();
                Log.d(TAG, "通过post获取；"
                        + " width : " + w
                        + " height : " + h);
                try {
                    jsonObject.put("width", w);
                    jsonObject.put("height", h);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                result.put(Constant.AD_VIEW_DATA, jsonObject.toString());
                onAdShowSuccess(result);
            }
        });
        return "{}";
    }

    /**
     * Banners implement neither this fetch nor the string show variants, so calls to them do
     * nothing and fire no callback.
     */
    @Override
    public void realFetch(String adPositionId, String s) {

    }

    @Override
    public void realShow(Activity activity, String adPositionId, String s, String w) {

    }

    @Override
    public void realShow(String adPositionId, String s) {

    }

}
