/*
 * Hosts the game as a fullscreen activity. onCreate sets cutout and layout flags, then starts SDK
 * setup and the splash, and then the SDKManager create hook. Pause, resume, stop, restart,
 * destroy, activity-result and permission callbacks go to SDKManager after the framework call. Key
 * presses go to JKSdk first. The immersive flags are applied again each time the window gains
 * focus.
 */
package game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bradedex.track.JKSdk;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Short-edges mode lets the window draw into the display cutout along the short screen
        // edges, so the game can use the full screen.
        if (Build.VERSION.SDK_INT >= 28) {//android 9刘海屏全面屏适配
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        View decorView = this.getWindow().getDecorView();
        // These two flags only lay content out behind the status bar without hiding it. Hiding the
        // bars happens later in NavigationBarStatusBar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        //初始化sdk
        InitSDK();
        //播放启动视频
        ShowSplash();
        //初始化 SDKInterface
        SDKManager.onActivityCreate(this, savedInstanceState);
    }

    protected void ShowSplash() {
        JSBridge.showSplash(this);
    }

    protected void InitSDK() {
        // The second argument is passed as null.
        SDKManager.InitSDK(this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplying on every focus gain restores the immersive flags after the system has shown
        // the bars again, for example after a dialog closes.
        NavigationBarStatusBar(this, hasFocus);
    }

    public static void NavigationBarStatusBar(Activity activity, boolean full) {
        // When focus is lost nothing changes. IMMERSIVE_STICKY lets a swipe show the bars briefly,
        // and they then hide again without clearing the flags.
        if (full && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    // hide status bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.onActivityResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.onActivityDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.onActivityRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.onActivityStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // JKSdk sees each key press first. Returning true consumes it, so default handling such as
        // Back finishing the activity does not run.
        if (JKSdk.onKeyDown(this, keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
