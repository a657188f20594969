package com.evlato.sdk.ui.popup.plane;

import android.content.Context;
import android.view.View;

import com.evlato.sdk.R;
import com.evlato.sdk.view.BasePlane;

/**
 * Shown when a third-party session could not be restored: play on as a guest (result 0) or log in
 * again (result 1, which opens the user center after the guest login).
 */
public class TokenFailPlane extends BasePlane {

    public interface Callback {
        void onResult(Integer reason);
    }

    /**
     * The callback is read at click time, so it may be set after init(). A click made while it is
     * null is dropped, not queued.
     */
    private Callback callback;

    public TokenFailPlane(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        addMessage(R.string.token_fail_tip);
    }

    @Override
    protected void buildBottomButton() {
        super.buildBottomButton();
        addButtons(new int[]{R.string.btn_play_guest, R.string.btn_login_again}, new String[]{"pop_btn_copy", "pop_btn"},
                new OnClickListener[]{result(0), result(1)});
    }

    /**
     * Each button gets its own listener with its reason bound in, so both share this one callback.
     */
    private OnClickListener result(final int reason) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(reason);
                }
            }
        };
    }
}
