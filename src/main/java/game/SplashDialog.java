package game;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Full-screen launch splash over the game activity, holding the launch video view until the game
 * script calls JSBridge.hideSplash.
 */
public class SplashDialog extends Dialog {

    public final LaunchVideoView videoView;

    public SplashDialog(Context context) {
        // This theme has no title bar and covers the status bar; the window layout below stretches
        // the dialog to full screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cannot close the splash; only the script's hide ends it.
        setCancelable(false);
        videoView = new LaunchVideoView(context);
        // The view sizes itself from this dialog's window, so it must know the dialog before it is measured.
        videoView._dialog = this;
        FrameLayout root = new FrameLayout(context);
        // Width wraps so the video keeps its own width, centered, while its height fills the
        // screen.
        root.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        Window window = getWindow();
        // Black shows around the video wherever it does not reach.
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        // Skips dismiss when the splash is not showing, so a repeated hide does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
