/*
 * The constructor builds the full view once: a white rounded card on a transparent window, holding
 * the message and a row of three buttons. setSingleButtonText and setButtonTexts choose which
 * buttons are visible; until one of them is called, all three show. Each button's click handler
 * reads its listener field at click time. A click never closes the dialog by itself, so callers
 * dismiss it in their listener.
 */
package com.evlato.sdk.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.sdk.utils.DensityUtils;

/**
 * A message with one button (setSingleButtonText) or two (setButtonTexts: negative, positive).
 * The button listeners may be set after show(); a click runs the listener set at that time.
 */
public class CommonDialog extends Dialog {

    /**
     * Made once in the constructor, so the setters below only change text and visibility on
     * existing views.
     */
    private final TextView message;
    private final TextView single;
    private final TextView negative;
    private final TextView positive;
    /**
     * Null until set; a click on a button without a listener does nothing.
     */
    private View.OnClickListener singleListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public CommonDialog(Context context) {
        super(context);
        // Must come before setContentView below, because Android refuses window features once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // Replacing the window's default background with transparent leaves only the rounded
            // card visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int pad = DensityUtils.dp2px(context, 20f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(DensityUtils.dp2px(context, 12f));
        root.setBackground(card);

        message = new TextView(context);
        message.setTextColor(0xFF424242);
        message.setTextSize(15);
        message.setGravity(Gravity.CENTER);
        // The message width is fixed at 260 dp, so long texts wrap inside it rather than widening
        // the card.
        root.addView(message, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 260f),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = DensityUtils.dp2px(context, 16f);
        root.addView(buttons, buttonsParams);
        // Added left to right as negative, positive, single, so in the two-button layout the grey
        // negative button sits on the left.
        negative = button(context, buttons, 0xFF9E9E9E);
        positive = button(context, buttons, 0xFFDF0515);
        single = button(context, buttons, 0xFFDF0515);
        // The wrapper calls whatever the field holds when the click happens, so replacing or
        // clearing a listener affects the next click.
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleListener != null) {
                    singleListener.onClick(v);
                }
            }
        });
        setContentView(root);
    }

    /**
     * Makes a 110×44 dp button with white text. The 22 dp corner radius is half the height, so the
     * ends are fully round. The 5 dp margins on each side leave 10 dp between neighbouring
     * buttons.
     */
    private static TextView button(Context context, LinearLayout parent, int color) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(DensityUtils.dp2px(context, 22f));
        button.setBackground(shape);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 110f),
                DensityUtils.dp2px(context, 44f));
        params.leftMargin = DensityUtils.dp2px(context, 5f);
        params.rightMargin = DensityUtils.dp2px(context, 5f);
        parent.addView(button, params);
        return button;
    }

    public CommonDialog setMessage(int resId) {
        message.setText(resId);
        return this;
    }

    /**
     * Shows only the single button. Whichever of this and setButtonTexts is called last decides
     * the layout.
     */
    public CommonDialog setSingleButtonText(int resId) {
        single.setText(resId);
        single.setVisibility(View.VISIBLE);
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        return this;
    }

    /**
     * Shows negative and positive side by side and hides the single button.
     */
    public CommonDialog setButtonTexts(int negativeRes, int positiveRes) {
        negative.setText(negativeRes);
        positive.setText(positiveRes);
        negative.setVisibility(View.VISIBLE);
        positive.setVisibility(View.VISIBLE);
        single.setVisibility(View.GONE);
        return this;
    }

    /**
     * Passing null makes the button's click do nothing; the button itself stays visible.
     */
    public void setSingleButtonClickListener(View.OnClickListener listener) {
        singleListener = listener;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeListener = listener;
    }
}
