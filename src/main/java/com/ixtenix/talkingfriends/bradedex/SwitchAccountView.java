/*
 * Builds the panel in code: a message line and a row of two 110 dp buttons. The switch button
 * hands off to LimitUtils.startUserCenter. The exit button calls whichever Callback2 is set at the
 * moment of the click, so setExitCallback still takes effect after construction.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The switch-account panel of VerifyDialog: "切换账号" opens the user center, where the player
 * changes account; "退出游戏" calls the exit callback, which by default closes the game as the
 * "知道了" button does.
 */
public class SwitchAccountView extends LinearLayout {
    /**
     * An anonymous Callback2 that overrides nothing, so the default onExit runs until
     * setExitCallback replaces it.
     */
    private Callback2 exitCallback = new Callback2() {
    };

    public SwitchAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = DensityUtils.dpToPx(context, 16);
        setPadding(pad, pad, pad, pad);
        setBackgroundResource(R.drawable.shape_dialogbg);

        TextView message = new TextView(context);
        message.setText("当前账号无法继续游戏，可切换账号或退出游戏。");
        message.setTextColor(Color.parseColor("#333333"));
        message.setTextSize(16);
        addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, pad, 0, 0);
        ActionButton switchButton = new ActionButton(context);
        switchButton.setText("切换账号");
        switchButton.setOnClickListener(v -> LimitUtils.getInstance().startUserCenter());
        LayoutParams params = new LayoutParams(DensityUtils.dpToPx(context, 110), DensityUtils.dpToPx(context, 40));
        params.rightMargin = pad / 2;
        buttons.addView(switchButton, params);
        ActionButton exitButton = new ActionButton(context);
        exitButton.setText("退出游戏");
        exitButton.setBackground(new RoundRectDrawable(Color.GRAY, pad, pad, pad, pad));
        // The lambda reads the field on each click instead of capturing the callback, so a later
        // replacement is used.
        exitButton.setOnClickListener(v -> exitCallback.onExit());
        buttons.addView(exitButton, new LayoutParams(DensityUtils.dpToPx(context, 110), DensityUtils.dpToPx(context, 40)));
        addView(buttons);
    }

    /**
     * Expects a non-null callback; passing null does not bring back the default.
     */
    public void setExitCallback(Callback2 callback) {
        exitCallback = callback;
    }

    public interface Callback2 {
        /**
         * Finishes LimitUtils' current activity when there is one, then kills this process, so no
         * code after the call runs.
         */
        default void onExit() {
            Activity activity = LimitUtils.getInstance().getActivity();
            if (activity != null) {
                activity.finish();
            }
            // Runs even when no activity is known, so exiting never depends on one being set.
            Process.killProcess(Process.myPid());
        }
    }
}
