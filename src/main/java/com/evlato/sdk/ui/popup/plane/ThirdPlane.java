/*
 * Adds the logout tip as the plane's message, then the two bottom buttons after BasePlane's own
 * bottom setup.
 */
package com.evlato.sdk.ui.popup.plane;

import android.content.Context;

import com.evlato.sdk.R;
import com.evlato.sdk.view.BasePlane;

/**
 * The logout confirmation: cancel (event 41) or confirm (event 43).
 */
public class ThirdPlane extends BasePlane {


    public ThirdPlane(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        addMessage(R.string.logout_tip);
    }

    @Override
    protected void buildBottomButton() {
        super.buildBottomButton();
        // The three arrays match by index: cancel uses the "pop_btn_copy" style and event 41,
        // confirm uses "pop_btn" and event 43.
        addButtons(new int[]{R.string.logout_cancle, R.string.logout_sumbit}, new String[]{"pop_btn_copy", "pop_btn"},
                new OnClickListener[]{event(41), event(43)});
    }
}
