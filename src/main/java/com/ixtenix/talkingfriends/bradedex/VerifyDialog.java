/*
 * Shows `SwitchAccountView` in a 314x180dp dialog that the back key and outside touches cannot
 * close. `LimitDialog`'s switch-account link opens it, and the content is built in the
 * constructor.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class VerifyDialog extends Dialog {
  public Context context;

  public VerifyDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
    initContent();
  }

  public final void initContent() {
    SwitchAccountView mAccountView = new SwitchAccountView(context, null);
    // The exit callback is an empty anonymous `Callback2` that overrides nothing.
    mAccountView.setExitCallback(new SwitchAccountView.Callback2() {
    });

    // The no-title feature must be requested before `setContentView`, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    setContentView(mAccountView, new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 314), DensityUtils.dpToPx(context, 180)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    getWindow().setAttributes(windowParams);
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getWindow();
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.systemUiVisibility = 6406;
    window.setAttributes(windowParams);
  }
}
