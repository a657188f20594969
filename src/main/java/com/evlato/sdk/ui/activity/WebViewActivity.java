/*
 * onCreate builds the whole view tree in code: a dimmed full-screen root, a white page sized by
 * ratio and centred, the WebView filling that page, and a 36 dp close button in the page's top end
 * corner. The URL loads only after the content is set. onDestroy destroys the WebView before
 * calling super.
 */
package com.evlato.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlato.sdk.utils.DensityUtils;

/**
 * Shows a web page (terms, privacy) in a window of the given share of the screen, keeping the
 * game's orientation, with a close button. Extras: webUrl, orientation, ratio.
 */
public class WebViewActivity extends Activity {

    private WebView mWebView;

    public static void start(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Orientation arrives as a Configuration value and is mapped to its sensor variant, so the
        // page can turn 180 degrees but keeps the game's orientation. Any other value leaves the
        // default.
        int orientation = intent.getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        float ratio = intent.getFloatExtra("ratio", 1f);
        // A ratio outside (0, 1] falls back to full screen. For example, 0.8 on a 1080×2400
        // display gives an 864×1920 page, while 0 or 1.5 give 1080×2400.
        if (ratio <= 0f || ratio > 1f) {
            ratio = 1f;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        FrameLayout root = new FrameLayout(this);
        // Half-transparent black around the page dims the game behind it.
        root.setBackgroundColor(0x80000000);
        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams((int) (metrics.widthPixels * ratio),
                (int) (metrics.heightPixels * ratio));
        pageParams.gravity = Gravity.CENTER;
        root.addView(page, pageParams);

        mWebView = new WebView(this);
        // A plain WebViewClient makes links open inside this WebView rather than in an outside
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        page.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(this);
        close.setText("×");
        close.setTextSize(22);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(0xFF424242);
        int size = DensityUtils.dp2px(this, 36);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        // Added after the WebView, so the button is drawn on top of the page content.
        page.addView(close, closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
        mWebView.loadUrl(intent.getStringExtra("webUrl"));
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
