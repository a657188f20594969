/*
 * Hosts a PopupController panel chosen by the dialog_id extra: 3 opens the contact panel, 4 opens
 * the third-party panel, and any other value shows nothing. It subscribes on EventBus2 to show or
 * hide a loading spinner and to finish itself. It forwards activity and permission results to the
 * controller and tells PageTracker when the page starts and ends. Pressing back only logs, so the
 * screen closes through finishHelpActivity.
 */
package com.evlato.sdk.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evlato.sdk.PageTracker;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.eventbus.ThreadMode;
import com.evlato.sdk.ui.popup.plane.PopupController;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.StatusBarUtils;

public class UserHelpActivity extends Activity {

    /**
     * Extra key read in onCreate. Callers put 3 or 4 under it in the Bundle they pass to start.
     */
    public static final String DIALOG_ID = "dialog_id";

    private Activity mContext;
    private PopupController mLoginView;
    private ProgressBar mPb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        EventBus2.getDefault().register(this);
        if (StatusBarUtils.isEnabled()) {
            StatusBarUtils.apply(mContext.getWindow());
        }
        Intent intent = getIntent();
        showView(intent.getIntExtra(DIALOG_ID, -1));
    }

    /**
     * -1 is the default used when the intent has no dialog_id.
     */
    private void showView(int id) {
        if (id == -1) {
            return;
        }
        switch (id) {
            case 3:
                showHelpDialog();
                break;
            case 4:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Both show methods share mLoginView and act only when it is null. The first panel requested
     * in an activity's lifetime is therefore the only one shown.
     */
    public void showHelpDialog() {
        if (mLoginView == null) {
            mLoginView = new PopupController(mContext);
            mLoginView.showContactPlane(0);
        }
    }
    
    public void showLogoutDialog() {
        if (mLoginView == null) {
            mLoginView = new PopupController(mContext);
            mLoginView.showThirdPlane(0);
        }
    }
    
    /**
     * Adds the 30dp centred spinner over the window content once. Later calls only make it visible
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLoading() {
        if (StatusBarUtils.isEnabled()) {
            StatusBarUtils.apply(getWindow());
        }
        if (mPb == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px
                    (this, 30), DensityUtils.dp2px(this, 30));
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
    public void finishHelpActivity() {
        finish();
    }

    /**
     * Copies the caller's Bundle onto the intent. One branch targets this class directly; the
     * other names a component inside the caller's own package.
     */
    public static void start(Context context, Bundle data) {
        String packageName = "";
        if(TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(context, UserHelpActivity.class);
            intent.putExtras(data);
            context.startActivity(intent);
        } else {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    packageName);
            Intent intent = new Intent();
            intent.putExtras(data);
            intent.setComponent(componentName);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLoginView != null) {
            mLoginView.handleActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * super is not called, so back does nothing beyond logging.
     */
    @Override
    public void onBackPressed() {
        Log.i("LogUtils", "onBackPressed");
    }

    /**
     * Starts page timing under the simple class name. onPause ends it.
     */
    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart(mContext, mContext.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoginView != null) {
            mLoginView.onDestroy();
        }
        EventBus2.getDefault().unregister(this);
    }
    /**
     * Permission results go to the controller that requested them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("LogUtils", UserHelpActivity.class.getName()+" onRequestPermissionsResult");
        mLoginView.handlePermissionResult(requestCode, permissions, grantResults);
    }
}
