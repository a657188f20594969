/*
 * Splash activity base that initializes TrackSdkConfig with the application context, asks for four
 * runtime permissions, then calls fetchSplashAd or next. Both hooks do nothing here beyond a log
 * in next. When every permission is already granted the fetch happens at once; otherwise
 * onRequestPermissionsResult decides from the platform_id value. mCanJump lets onResume call next,
 * and the back and home keys are consumed.
 */
package com.braletor.ads.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.braletor.ads.config.TrackSdkConfig;

import java.util.ArrayList;
import java.util.List;

public class SplashCommon extends FragmentActivity {

    private static final String TAG = SplashCommon.class.getSimpleName();
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Filled by checkAndRequestPermissions, which only onCreate calls, with the permissions not
     * yet granted.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * onResume sets this to true and onPause resets it, so a resume that follows a pause calls
     * next only when the flag was set to true in between.
     */
    public boolean mCanJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackSdkConfig.getInstance().init(getApplicationContext());
        checkAndRequestPermissions();
    }

    /**
     * 拉取开屏
     */
    public void fetchSplashAd() {

    }

    /**
     * 跳转到下一个页面的操作
     */
    public void next() {
        Log.d(TAG, "next");
    }

    private void checkAndRequestPermissions() {
        // 检测所有的权限是否已经授权
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 授权
        if (mNeedRequestPMSList.size() == 0) {
            fetchSplashAd();
        } else {
            // The missing permissions are requested together, and the answer arrives in
            // onRequestPermissionsResult with code 100.
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            requestPermissions(permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Read through String.valueOf, so a missing value becomes "null", which is handled
            // like any platform other than 6 and 60.
            String platformID = String.valueOf(TrackSdkConfig.getInstance().get("platform_id"));
            /** 平台6和60必须有READ_PHONE_STATE和WRITE_EXTERNAL_STORAGE权限才能拉起开屏 */
            if (hasNecessaryPMSGranted()) {
                fetchSplashAd();
            } else if (!platformID.equals("6") && !platformID.equals("60")) {
                fetchSplashAd();
            } else {
                next();
            }
        }
    }

    private boolean hasNecessaryPMSGranted() {
        // Checks the current grant state rather than grantResults, so permissions granted before
        // this request also count.
        return checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCanJump = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the back key does not leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
