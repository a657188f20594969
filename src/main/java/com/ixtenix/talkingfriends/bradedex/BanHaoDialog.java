/*
 * Builds the minors' notice in code, with no layout file. It is a vertical column, centred
 * horizontally, with a bold title, a 200 dp scrolling text area and a row holding the cancel and
 * confirm buttons, shown at a fixed 320 dp width. The views are public fields, so callers set the
 * title and text, and can change or hide the cancel button, after construction. Both buttons share
 * this dialog as their click listener.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The minors' notice: a title, a scrolling text and a confirm (and an optional cancel) button,
 * built in code. Only the buttons close it.
 */
public class BanHaoDialog extends Dialog implements View.OnClickListener {
    public TextView titleView;
    public TextView contentView;
    public ActionButton confirmButton;
    public ActionButton cancelButton;

    public BanHaoDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtils.dpToPx(context, 16);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.drawable.shape_dialogbg);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextSize(18);
        root.addView(titleView);

        ScrollView scroll = new ScrollView(context);
        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(14);
        scroll.addView(contentView);
        // The fixed 200 dp height keeps long text scrolling inside the box, so the buttons below
        // always stay on screen.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 200));
        scrollParams.topMargin = pad / 2;
        scrollParams.bottomMargin = pad;
        root.addView(scroll, scrollParams);

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new ActionButton(context);
        cancelButton.setText("取消");
        // Replaces ActionButton's orange background with grey, and reuses the 16 dp padding value
        // as the corner radius.
        cancelButton.setBackground(new RoundRectDrawable(Color.GRAY, pad, pad, pad, pad));
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 95), DensityUtils.dpToPx(context, 40)));
        confirmButton = new ActionButton(context);
        confirmButton.setText("确认");
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 95), DensityUtils.dpToPx(context, 40)));
        root.addView(buttons);

        // Must come before setContentView, because Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(root, new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        // Confirm and cancel both end here, so neither reports which one was pressed; each only
        // closes the dialog.
        dismiss();
    }
}
