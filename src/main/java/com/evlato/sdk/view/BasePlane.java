package com.evlato.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.sdk.callback.PageCall;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;
import com.evlato.sdk.utils.FontUtils;

/**
 * A popup page: a vertical white card with rounded corners. init() builds it: the main view, then
 * the terms part, then the bottom button.
 */
public abstract class BasePlane extends LinearLayout {

    protected Context context;
    protected PageCall pageCall;

    public BasePlane(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(DensityUtils.dp2px(context, 12f));
        setBackground(card);
    }

    /**
     * The order fixes where each part sits in the vertical card: main view on top, buttons last.
     * Call init() once, since a second call adds every part again.
     */
    public void init() {
        initView();
        buildTermsLayout();
        buildBottomButton();
    }

    public void setPageCall(PageCall pageCall) {
        this.pageCall = pageCall;
    }

    /** A click that hands the page event to the page call, once one is set. */
    protected OnClickListener event(final int event) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageCall is read at click time, so it may be set after init(). The event data is
                // always null.
                if (pageCall != null) {
                    pageCall.onPageEvent(event, null);
                }
            }
        };
    }

    protected abstract void initView();

    protected void buildTermsLayout() {
    }

    protected void buildBottomButton() {
    }

    /** A padded page with a centred message, for the pages that only ask a question. */
    protected void addMessage(int text) {
        int pad = DensityUtils.dp2px(context, 20f);
        // Replaces any padding set earlier on the whole page, not only around the message.
        setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(context);
        tip.setTypeface(FontUtils.getTypeface(context));
        tip.setTextColor(0xFF424242);
        tip.setTextSize(15);
        tip.setGravity(Gravity.CENTER);
        tip.setText(text);
        addView(tip, new LayoutParams(DensityUtils.dp2px(context, 260f), LayoutParams.WRAP_CONTENT));
    }

    /** A row of buttons below the message: each a text on a background drawable, with its action. */
    protected void addButtons(int[] texts, String[] backgrounds, OnClickListener[] actions) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // The loop runs over texts, so backgrounds and actions must be at least as long or an
        // ArrayIndexOutOfBoundsException is thrown. An empty array gives an empty row.
        for (int i = 0; i < texts.length; i++) {
            TextView button = new TextView(context);
            button.setTypeface(FontUtils.getTypeface(context));
            button.setBackground(DrawableUtils.getDrawable(context, backgrounds[i]));
            button.setTextColor(Color.WHITE);
            button.setTextSize(15);
            button.setGravity(Gravity.CENTER);
            button.setText(texts[i]);
            button.setOnClickListener(actions[i]);
            // Each button is 120 dp wide plus 5 dp on each side. Two of them take 260 dp, the
            // width of the message above.
            LayoutParams params = new LayoutParams(DensityUtils.dp2px(context, 120f), DensityUtils.dp2px(context, 44f));
            params.leftMargin = DensityUtils.dp2px(context, 5f);
            params.rightMargin = DensityUtils.dp2px(context, 5f);
            row.addView(button, params);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp2px(context, 16f);
        addView(row, params);
    }
}
