/*
 * Builds a draggable round button with a small close badge in the activity's decor view and keeps
 * its position in the given FloatPoint. The constructor removes an earlier ball found by tag,
 * builds the views hidden, wires touch and clicks, and places the container once layout has sized
 * it. Dragging and placement both go through moveTo, which clamps the position to the decor and
 * writes it back into the point, so getPoint reflects where the ball was last put. Callers show it
 * with setDisplay.
 */
package com.evlato.sdk.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlato.sdk.floatball.model.FloatPoint;
import com.evlato.sdk.utils.DensityUtils;

/**
 * The float ball over the game after login: a round button (view id 1, the user center) with a
 * small close button (view id 2). The ball can be dragged; a touch that moves less than the touch
 * scope is a click. It lives in the activity's decor view, and a new ball replaces any earlier one
 * there.
 */
public class FloatView {

    private static final String TAG = "evlato_float_ball";

    private final FrameLayout container;
    private final ViewGroup decor;
    private final FloatPoint point;
    private final TextView ball;
    private final TextView close;
    private View.OnClickListener listener;

    @SuppressLint("ClickableViewAccessibility")
    public FloatView(Activity activity, FloatPoint point) {
        this.point = point;
        this.decor = (ViewGroup) activity.getWindow().getDecorView();
        // Found by tag, so a new FloatView replaces the ball in this decor view.
        View old = decor.findViewWithTag(TAG);
        if (old != null) {
            decor.removeView(old);
        }
        int size = DensityUtils.dp2px(activity, 48);
        int closeSize = DensityUtils.dp2px(activity, 18);
        container = new FrameLayout(activity);
        container.setTag(TAG);
        // Hidden until setDisplay makes it visible.
        container.setVisibility(View.GONE);

        ball = new TextView(activity);
        ball.setId(1);
        ball.setText("SDK");
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xFFFF686B);
        round.setStroke(DensityUtils.dp2px(activity, 2), Color.WHITE);
        ball.setBackground(round);
        FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(size, size);
        // Margins of half the badge size push the ball down and left so the badge sits on its
        // upper right edge; with 48dp and 18dp the container wraps to 57dp square.
        ballParams.topMargin = closeSize / 2;
        ballParams.rightMargin = closeSize / 2;
        container.addView(ball, ballParams);

        close = new TextView(activity);
        close.setId(2);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        GradientDrawable dark = new GradientDrawable();
        dark.setShape(GradientDrawable.OVAL);
        dark.setColor(0xFF424242);
        close.setBackground(dark);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        container.addView(close, closeParams);

        // A positive z in the point replaces the system touch slop as the drag threshold in
        // pixels.
        final int slop = point.z > 0 ? point.z : ViewConfiguration.get(activity).getScaledTouchSlop();
        ball.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float startX;
            private float startY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view itself moves under the
                        // finger.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = container.getX();
                        startY = container.getY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once past the slop the touch stays a drag, even if the finger comes back
                        // within it.
                        if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                            dragged = true;
                            moveTo((int) (startX + dx), (int) (startY + dy));
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A touch that never passed the slop is a click and goes to the ball's
                        // click listener.
                        if (!dragged) {
                            v.performClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Ball and close share one listener, which tells them apart by view id 1 or 2.
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        decor.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Posted so the container has been measured and laid out; before that its size is 0 and
        // the clamp would be wrong.
        container.post(new Runnable() {
            @Override
            public void run() {
                moveTo(FloatView.this.point.x, FloatView.this.point.y);
            }
        });
    }

    private void moveTo(int x, int y) {
        int maxX = Math.max(0, decor.getWidth() - container.getWidth());
        int maxY = Math.max(0, decor.getHeight() - container.getHeight());
        // y of -1 means centered vertically: with decor height 1920 and container height 171, maxY
        // is 1749 and y becomes 874.
        if (y == -1) {
            y = maxY / 2;
        }
        // Clamped so the whole container stays inside the decor; with decor width 1080 and
        // container width 171, maxX is 909, so x of 2000 becomes 909.
        point.x = Math.max(0, Math.min(x, maxX));
        point.y = Math.max(0, Math.min(y, maxY));
        container.setX(point.x);
        container.setY(point.y);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void setDisplay(int visibility) {
        container.setVisibility(visibility);
    }

    public FloatPoint getPoint() {
        return point;
    }
}
