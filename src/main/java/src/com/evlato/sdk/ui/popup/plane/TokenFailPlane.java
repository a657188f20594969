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
 * Shown when a third-party session could not be restored: play on as a guest (result 0) or log in
 * again (result 1, which opens the user center after the guest login).
 */
public class TokenFailPlane extends BasePlane {

    public interface Callback {
        void onResult(Integer reason);
    }

    private PageCall pageCall;
    private Callback callback;

    public TokenFailPlane(Context context) {
        super(context);
    }

    @Override
    public void setPageCall(PageCall pageCall) {
        this.pageCall = pageCall;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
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
        tip.setText(R.string.token_fail_tip);
        addView(tip, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 260f),
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void buildBottomButton() {
        super.buildBottomButton();
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(button(R.string.btn_play_guest, 0));
        buttons.addView(button(R.string.btn_login_again, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dp2px(context, 16f);
        addView(buttons, params);
    }

    private TextView button(int text, final int reason) {
        TextView button = new TextView(context);
        button.setTypeface(FontUtils.getTypeface(context));
        button.setBackground(DrawableUtils.getDrawable(context, "pop_btn"));
        button.setTextColor(-1);
        button.setTextSize(15);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(reason);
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
