package com.evlato.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.eventbus.ThreadMode;
import com.evlato.sdk.ui.popup.plane.PopupController;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.StatusBarUtils;

/**
 * Host of the login popups, chosen by the dialog_id extra: 0 the agreement page of a first start,
 * 1 the user center, 2 the page for a third-party session that could not be restored. Loading and
 * closing are driven by bus events.
 */
public class WebBrowsingActivity extends Activity {

    public static final String DIALOG_ID = "dialog_id";

    private PopupController mPopup;
    private ProgressBar mPb;

    public static void start(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, WebBrowsingActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getDefault().register(this);
        if (StatusBarUtils.isEnabled()) {
            StatusBarUtils.apply(getWindow());
        }
        switch (getIntent().getIntExtra(DIALOG_ID, -1)) {
            case 0:
                mPopup = new PopupController(this);
                mPopup.showHomePlane(View.VISIBLE);
                break;
            case 1:
                startActivity(new Intent(this, ThirdUserCenterActivity.class));
                finish();
                break;
            case 2:
                mPopup = new PopupController(this);
                mPopup.showTokenFailPlane(View.VISIBLE);
                break;
            default:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLoading() {
        if (mPb == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 30),
                    DensityUtils.dp2px(this, 30));
            layoutParams.gravity = Gravity.CENTER;
            mPb = new ProgressBar(this);
            getWindow().addContentView(mPb, layoutParams);
        } else {
            mPb.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissLoading() {
        if (mPb != null) {
            mPb.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPopup != null) {
            mPopup.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPopup != null) {
            mPopup.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopup != null) {
            mPopup.onDestroy();
        }
        EventBus2.getDefault().unregister(this);
    }
}
