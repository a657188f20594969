/*
 * A VideoView that, once a SplashDialog is set, sizes itself to the real screen height at a
 * 720:1280 aspect ratio. Without a dialog it measures like a plain VideoView.
 */
package game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class LaunchVideoView extends VideoView {

    public LaunchVideoView(Context context) {
        super(context);
    }

    public LaunchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LaunchVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public and set from outside. Its window supplies the display used in onMeasure.
     */
    public SplashDialog _dialog = null;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no dialog set, the view measures as a plain VideoView.
        if (_dialog != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // getRealMetrics covers the whole display, including system bars, and overwrites the
            // metrics object in place.
            _dialog.getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int h = metrics.heightPixels;
            // keep the 720x1280 aspect ratio at full screen height
            int w = h * 720 / 1280;
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
