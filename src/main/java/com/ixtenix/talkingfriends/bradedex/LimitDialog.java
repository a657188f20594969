/*
 * Shows a modal limit notice that cannot be cancelled, built entirely in code. It has a message,
 * either one button or a row of two buttons, and an optional "switch account" link. `initViews`
 * runs from the constructor and gives the views fixed numeric ids, and `onClick` uses those ids,
 * plus the shown label for the single and second buttons, to choose an action. Callers fill in the
 * public views and call `setButtons` before showing the dialog. Every action goes through the
 * `LimitUtils` singleton: listener callbacks, channel verification, the ID-card screen, the user
 * center, or finishing the activity and killing the process.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.bradedex.listener.OnLimitBeforeLoginListener;

public class LimitDialog extends Dialog implements View.OnClickListener {
  public Context context;
  public ActionButton singleButton;
  /**
   * Static, so all instances share one title and the last `setTitleText` call wins.
   */
  public static String title = "";
  /**
   * Initial labels for the primary (id 1) and second (id 2) buttons, applied once in `initViews`.
   */
  public String cancelText = "取消";
  public RelativeLayout contentLayout;
  public RelativeLayout buttonLayout, rootLayout;
  public TextView titleView, messageView;
  public LinearLayout container;
  public ActionButton primaryButton;
  public ActionButton secondaryButton;
  /**
   * -1 means no code was given. Both this and canChargeMoney must be set before setLimitMoney is
   * called on confirm.
   */
  public int limitCode = -1;
  /**
   * -1 means no amount was given, so a confirm click skips `setLimitMoney`.
   */
  public int canChargeMoney = -1;
  public String realNameText = "前往实名";
  public TextView switchAccountView;
  /**
   * Created on the first click of the switch-account link, then reused.
   */
  public VerifyDialog verifyDialog;

  public LimitDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
    initViews();
  }

  /**
   * Writes the shared static title as well as the view, and returns this so calls can be chained.
   */
  public LimitDialog setTitleText(String title) {
    this.title = title;
    titleView.setText(title);
    return this;
  }

  /**
   * Reads a flag from `LimitUtils`' shared preferences and treats a missing value as false. The
   * result picks channel verification or the built-in ID-card screen.
   */
  public final boolean isChannelVerified() {
    boolean result = LimitUtils.getInstance().getSP().getBoolean("isChannelVerfy", false);
    AppLog.error("LIBADS_LimitUtils_Tips", "是否走渠道实名 " + result);
    return result;
  }

  @Override
  public void onClick(View view) {
    // The primary button reports today's remaining amount when both values are set, then closes
    // the dialog.
    if (view.getId() == 1 || view.getId() == 4) {
      //告诉渠道，今日还能消费多少钱
      if (limitCode != -1 && canChargeMoney != -1) {
        LimitUtils.getInstance().setLimitMoney(limitCode, canChargeMoney);
      }
      dismiss();
    } else if (view.getId() == 2) {
      // The branch depends on the trimmed label, so renaming a label changes what the button does.
      // Any label other than "前往绑定" runs the real-name flow.
      if (secondaryButton.getText().toString().trim().equals("前往绑定")) {
        //跳转到个人中心
        LimitUtils.getInstance().startUserCenter();
        dismiss();
      } else {
        // The real-name flow checks in this order: the login-limit listener if that mode is on,
        // then the channel callback if the channel flag is set, else the built-in ID-card screen.
        // The dialog closes in each case.
        if (LimitUtils.getInstance().isLimitBeforeLoginOpen()) {
          OnLimitBeforeLoginListener onLimitBeforeLoginListener = LimitUtils.getInstance().getLimitTimeListener();
          if (onLimitBeforeLoginListener != null) {
            onLimitBeforeLoginListener.onClick();
          } else {
            AppLog.error("LIBADS_LimitUtils_Tips", "请设置回调 setLimitTimeListener");
          }
          dismiss();
        } else {
          if (isChannelVerified()) {
            LimitUtils.ChannelVerifyInterface channelVerifyInterface = LimitUtils.getInstance().getChannelVerifyInterface();
            if (channelVerifyInterface != null) {
              channelVerifyInterface.channelVerify();
            } else {
              AppLog.error("LIBADS_LimitUtils_Tips", "请设置回调 setChannelVerifyInterface");
            }
            dismiss();
          } else {
            LimitUtils.getInstance().showBradedexIDCardView();
            dismiss();
          }
        }
      }
    } else if (view.getId() == 3) {
      // The single button's action follows its label. "前往实名" runs the real-name flow, "知道了" and
      // "退出游戏" may quit, "确认" reports the amount, and any other label only closes the dialog.
      if (singleButton.getText().toString().trim().equals("前往实名")) {
        if (LimitUtils.getInstance().isLimitBeforeLoginOpen()) {
          OnLimitBeforeLoginListener onLimitBeforeLoginListener = LimitUtils.getInstance().getLimitTimeListener();
          if (onLimitBeforeLoginListener != null) {
            onLimitBeforeLoginListener.onClick();
          } else {
            AppLog.error("LIBADS_LimitUtils_Tips", "请设置回调 setLimitTimeListener");
          }
          dismiss();
        } else {
          if (isChannelVerified()) {
            LimitUtils.ChannelVerifyInterface channelVerifyInterface = LimitUtils.getInstance().getChannelVerifyInterface();
            if (channelVerifyInterface != null) {
              channelVerifyInterface.channelVerify();
            } else {
              AppLog.error("LIBADS_LimitUtils_Tips", "请设置回调 setChannelVerifyInterface");
            }
            dismiss();
          } else {
            LimitUtils.getInstance().showBradedexIDCardView();
            //跳转实名认证
            dismiss();
          }
        }
      } else {
        if (singleButton.getText().toString().trim().equals("知道了")) {
          if (LimitUtils.getInstance().isLimitBeforeLoginOpen()) {
            OnLimitBeforeLoginListener onLimitBeforeLoginListener = LimitUtils.getInstance().getLimitTimeListener();
            if (onLimitBeforeLoginListener != null) {
              onLimitBeforeLoginListener.onClick();
            } else {
              AppLog.error("LIBADS_LimitUtils_Tips", "请设置回调 setLimitTimeListener");
            }
            dismiss();
          } else {
            // The dialog is dismissed before its activity finishes and the process is killed, so
            // no dialog window stays attached to a dying activity.
            dismiss();
            LimitUtils.getInstance().getActivity().finish();
            Process.killProcess(Process.myPid());
          }
        } else if (singleButton.getText().toString().trim().equals("确认")) {
          //告诉渠道，今日还能消费多少钱
          AppLog.error("LIBADS_LimitUtils_Tips", "请设置回调 充值的时候");
          if (limitCode != -1 && canChargeMoney != -1) {
            LimitUtils.getInstance().setLimitMoney(limitCode, canChargeMoney);
          }
          dismiss();
        } else if (singleButton.getText().toString().trim().equals("退出游戏")) {
          dismiss();
          LimitUtils.getInstance().getActivity().finish();
          Process.killProcess(Process.myPid());
        } else {
          dismiss();
        }
      }
    } else if (view.getId() == 9) {
      // The verify dialog is dismissed first if it is already showing, so each click shows it
      // fresh.
      if (verifyDialog == null) {
        verifyDialog = new VerifyDialog(context, 0);
      }
      if (verifyDialog.isShowing()) {
        verifyDialog.dismiss();
      }
      verifyDialog.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Together with `setCancelable(false)` in `initViews`, neither an outside touch nor the back
    // key closes the dialog.
    setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    getWindow().setAttributes(windowParams);
    getWindow().setBackgroundDrawable(new RoundRectDrawable(Color.WHITE, 30, 30, 30, 30));
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getWindow();
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.systemUiVisibility = 6406;
    window.setAttributes(windowParams);
  }

  /**
   * The switch link is hidden on every call, then shown only in single mode when config "single"
   * is "2" and the label is "知道了". In that case the padding and margin changes stay in effect for
   * later calls. In pair mode `singleText` is ignored, and the two buttons keep their current
   * labels.
   */
  public LimitDialog setButtons(String singleText, boolean isSingle) {
    switchAccountView.setVisibility(View.GONE);
    if (isSingle) {
      singleButton.setText(singleText);
      singleButton.setVisibility(View.VISIBLE);
      buttonLayout.setVisibility(View.GONE);
      if ("2".equals(ConfigManager.getInstance().getValue("single")) && singleText.equals("知道了")) {
        switchAccountView.setVisibility(View.VISIBLE);
        contentLayout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(20));
        LinearLayout.LayoutParams messageParam = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        messageParam.topMargin = dpToPx(10);
        messageView.setLayoutParams(messageParam);
      }
    } else {
      buttonLayout.setVisibility(View.VISIBLE);
      singleButton.setVisibility(View.GONE);
    }
    return this;
  }

  /**
   * Builds this tree: a full-size root, a centered 346x200dp card, the logo (id 5), and to its
   * right a vertical column. The column holds the message (id 6), the button container (id 7) and
   * the switch link (id 9). `requestWindowFeature` must run before `setContentView`, or Android
   * throws.
   */
  public final void initViews() {
    rootLayout = new RelativeLayout(context);
    ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout.setLayoutParams(contentLayoutParams);

    contentLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(dpToPx(346), dpToPx(200));
    rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    contentLayout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(30));
    contentLayout.setBackgroundResource(R.drawable.shape_dialogbg);
    contentLayout.setLayoutParams(rootLayoutParams);

    ImageView logoImage = new ImageView(context);
    // INVISIBLE rather than GONE keeps the logo's space, so the column set RIGHT_OF id 5 does not
    // move.
    if ("1".equals(ConfigManager.getInstance().getValue("hide_logo"))) {
      logoImage.setVisibility(View.INVISIBLE);
    } else {
      logoImage.setVisibility(View.VISIBLE);
    }
    logoImage.setId(5);
    Drawable drawable = null;
    Resources resources = context.getResources();
    String packageName = context.getPackageName();
    try {
      // The logo is looked up by name at runtime. If the drawable is missing, the id is 0,
      // `getDrawable` throws, and the logo is left empty.
      drawable = resources.getDrawable(resources.getIdentifier("icon_logo" + 1, "drawable", packageName));
    } catch (Exception e) {
      e.printStackTrace();
      AppLog.error("LIBADS_LimitUtils_Tips", "drawable:" + "icon_logo" + 1 + "not found");
    }
    logoImage.setImageDrawable(drawable);
    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
    logoImage.setLayoutParams(logoParams);
    contentLayout.addView(logoImage);

    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    containerParam.addRule(RelativeLayout.RIGHT_OF, 5);
    containerParam.leftMargin = dpToPx(10);
    container.setLayoutParams(containerParam);

    // 标题控件只创建，不加入布局
    titleView = new TextView(context);
    titleView.setVisibility(View.GONE);
    RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    titleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    titleView.setTextColor(Color.BLACK);
    titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    titleView.setTextSize(18);
    titleView.setLayoutParams(titleViewParams);

    messageView = new TextView(context);
    messageView.setId(6);
    // The message is fixed at 120dp high with its text centered vertically, so long text may be
    // clipped.
    LinearLayout.LayoutParams messageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(120));
    messageView.setGravity(Gravity.CENTER_VERTICAL);
    messageView.setTextColor(Color.parseColor("#333333"));
    messageView.setTextSize(16);
    messageView.setLayoutParams(messageParam);
    container.addView(messageView);

    RelativeLayout buttonContainer = new RelativeLayout(context);
    RelativeLayout.LayoutParams buttonContainerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonContainerParam.addRule(RelativeLayout.BELOW, 6);
    buttonContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
    buttonContainer.setId(7);
    buttonContainer.setLayoutParams(buttonContainerParam);

    buttonLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    buttonLayout.setLayoutParams(buttonLayoutParams);

    primaryButton = new ActionButton(context);
    RelativeLayout.LayoutParams positiveParam = new RelativeLayout.LayoutParams(dpToPx(95), dpToPx(40));
    positiveParam.rightMargin = dpToPx(6);
    primaryButton.setLayoutParams(positiveParam);
    primaryButton.setId(1);
    primaryButton.setTextColor(Color.WHITE);
    primaryButton.setText(cancelText);
    primaryButton.setOnClickListener(this);
    buttonLayout.addView(primaryButton);

    secondaryButton = new ActionButton(context);
    RelativeLayout.LayoutParams secondaryParams = new RelativeLayout.LayoutParams(dpToPx(95), dpToPx(40));
    secondaryParams.leftMargin = dpToPx(1);
    // The second button is placed to the right of id 1, so the primary button's id must stay 1.
    secondaryParams.addRule(RelativeLayout.RIGHT_OF, 1);
    secondaryButton.setLayoutParams(secondaryParams);
    secondaryButton.setId(2);
    secondaryButton.setTextColor(Color.WHITE);
    secondaryButton.setText(realNameText);
    secondaryButton.setOnClickListener(this);
    buttonLayout.addView(secondaryButton);
    // The button row and the single button both start GONE, so no button shows until `setButtons`
    // runs.
    buttonLayout.setVisibility(View.GONE);
    buttonContainer.addView(buttonLayout);

    singleButton = new ActionButton(context);
    RelativeLayout.LayoutParams singleParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 200), DensityUtils.dpToPx(context, 40));
    singleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    singleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    singleButton.setLayoutParams(singleParams);
    singleButton.setId(3);
    singleButton.setTextColor(Color.WHITE);
    singleButton.setOnClickListener(this);
    singleButton.setVisibility(View.GONE);
    buttonContainer.addView(singleButton);

    container.addView(buttonContainer);
    switchAccountView = new TextView(context);
    LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(40));
    switchParams.topMargin = DensityUtils.dpToPx(context, 3);
    switchParams.bottomMargin = DensityUtils.dpToPx(context, 15);
    // This padding is 5 raw pixels, unlike the dp sizes used elsewhere.
    switchAccountView.setPadding(0, 5, 0, 5);
    switchAccountView.setGravity(Gravity.CENTER_VERTICAL);
    switchAccountView.setLayoutParams(switchParams);
    switchAccountView.setId(9);
    switchAccountView.setText("切换账号");
    switchAccountView.setVisibility(View.GONE);
    switchAccountView.setOnClickListener(this);
    container.addView(switchAccountView);

    contentLayout.addView(container);
    rootLayout.addView(contentLayout);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    setContentView(rootLayout);
  }

  /**
   * Scales by display density and truncates: at density 2.0, 16dp gives 32px, and at 1.5, 95dp
   * gives 142px.
   */
  public final int dpToPx(int size) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
  }
}
