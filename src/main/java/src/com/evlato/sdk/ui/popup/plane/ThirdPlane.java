package com.evlato.sdk.ui.popup.plane;

import android.content.Context;
import android.view.View;

import com.evlato.sdk.R;
import com.evlato.sdk.callback.PageCall;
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
        addMessage(R.string.logout_tip);
    }

    @Override
    protected void buildBottomButton() {
        super.buildBottomButton();
        addButtons(new int[]{R.string.logout_cancle, R.string.logout_sumbit}, new String[]{"pop_btn_copy", "pop_btn"},
                new OnClickListener[]{event(41), event(43)});
    }

    private OnClickListener event(final int event) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCall != null) {
                    pageCall.onPageEvent(event, null);
                }
            }
        };
    }
}
