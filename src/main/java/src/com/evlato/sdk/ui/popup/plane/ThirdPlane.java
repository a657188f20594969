package com.evlato.sdk.ui.popup.plane;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.sdk.R;
import com.evlato.sdk.callback.PageCall;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;
import com.evlato.sdk.utils.FontUtils;
import com.evlato.sdk.view.BasePlane;

/**
 * The logout confirmation: cancel (event 41) or confirm (event 43).
 */
public class ThirdPlane extends BasePlane {

    private PageCall pageCall;

    public ThirdPlane(Context context) {
        super(context);
    }

    @Override
    public void setPageCall(PageCall pageCall) {
        this.pageCall = pageCall;
    }

    @Override
    protected void initView() {
        int pad = DensityUtils.dp2px(context, 20f);
        setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(context);
        tip.setTypeface(FontUtils.getTypeface(context));
        tip.setTextColor(0xFF424242);
        tip.setTextSize(15);
        tip.setGravity(Gravity.CENTER);
        tip.setText(R.string.logout_tip);
        addView(tip, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 260f),
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void buildBottomButton() {
        super.buildBottomButton();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(button(R.string.logout_cancle, 41, "pop_btn_copy"));
        buttons.addView(button(R.string.logout_sumbit, 43, "pop_btn"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp2px(context, 16f);
        addView(buttons, params);
    }

    private TextView button(int text, final int event, String background) {
        TextView button = new TextView(context);
        button.setTypeface(FontUtils.getTypeface(context));
        button.setBackground(DrawableUtils.getDrawable(context, background));
        button.setTextColor(-1);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCall != null) {
                    pageCall.onPageEvent(event, null);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 120f),
                DensityUtils.dp2px(context, 44f));
        params.leftMargin = DensityUtils.dp2px(context, 5f);
        params.rightMargin = DensityUtils.dp2px(context, 5f);
        button.setLayoutParams(params);
        return button;
    }
}
