package com.evlato.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.evlato.sdk.callback.PageCall;
import com.evlato.sdk.utils.DensityUtils;

/**
 * A popup page: a vertical white card with rounded corners. init() builds it: the main view, then
 * the terms part, then the bottom button.
 */
public abstract class BasePlane extends LinearLayout {

    protected Context context;

    public BasePlane(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(DensityUtils.dp2px(context, 12f));
        setBackground(card);
    }

    public void init() {
        initView();
        buildTermsLayout();
        buildBottomButton();
    }

    public abstract void setPageCall(PageCall pageCall);

    protected abstract void initView();

    protected void buildTermsLayout() {
    }

    protected void buildBottomButton() {
    }
}
