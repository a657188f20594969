/*
 * initView adds the prompt and two sign-in rows, both styled by addRow. The Facebook row is the
 * LoginButton itself, kept in a field so the hosting activity can return it from
 * getFacebookLoginButton. The help and logout buttons come from buildBottomButton after
 * BasePlane's own bottom setup.
 */
package com.evlato.sdk.ui.popup.plane;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evlato.sdk.R;
import com.evlato.sdk.utils.DensityUtils;
import com.evlato.sdk.utils.DrawableUtils;
import com.evlato.sdk.utils.FontUtils;
import com.evlato.sdk.view.BasePlane;
import com.facebook.login.widget.LoginButton;

/**
 * The user center of dialog 1: sign in with Google (event 47) or with Facebook through its
 * LoginButton (event 46), get help (40) or log out (42).
 */
public class UserPlane extends BasePlane {

    private LoginButton facebookButton;

    public UserPlane(Context context) {
        super(context);
    }

    /**
     * Returns null until initView has run, because the button is only created there.
     */
    public LoginButton getFacebookLoginButton() {
        return facebookButton;
    }

    @Override
    protected void initView() {
        addMessage(R.string.user_center_select);
        // The Google row is a plain TextView. LoginButton is also a TextView subclass, so both
        // rows go through addRow.
        addRow(new TextView(context), "login_btn_google", "login_logo_google", R.string.login_google, 0xFF424242, 47);
        facebookButton = new LoginButton(context);
        addRow(facebookButton, "login_btn_facebook", "login_logo_facebook", R.string.login_facebook, 0xFFFFFFFF, 46);
    }

    private void addRow(TextView row, String background, String logo, int text, int color, int event) {
        row.setTypeface(FontUtils.getTypeface(context));
        row.setBackground(DrawableUtils.getDrawable(context, background));
        row.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(context, logo), null, null, null);
        row.setPadding(DensityUtils.dp2px(context, 16f), 0, DensityUtils.dp2px(context, 16f), 0);
        row.setGravity(Gravity.CENTER);
        // Keeps the label's case exactly as written, even on button views.
        row.setAllCaps(false);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(15);
        // The click is routed through BasePlane's event with the row's number: 47 for Google and
        // 46 for Facebook.
        row.setOnClickListener(event(event));
        // Each row is 280×45 dp, centred horizontally, with 16 dp above it.
        LayoutParams params = new LayoutParams(DensityUtils.dp2px(context, 280f), DensityUtils.dp2px(context, 45f));
        params.topMargin = DensityUtils.dp2px(context, 16f);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(row, params);
    }

    @Override
    protected void buildBottomButton() {
        super.buildBottomButton();
        addButtons(new int[]{R.string.user_center_help, R.string.user_center_logout}, new String[]{"pop_btn_copy", "pop_btn"},
                new OnClickListener[]{event(40), event(42)});
    }
}
