/*
 * Receives the ID-card verification result for a `RealNameActivity`. On failure it hides the
 * activity's progress bar and shows a message chosen by the error code. On success it passes the
 * result string to `LimitUtils`, then closes the activity's dialog and the activity itself.
 */
package com.ixtenix.talkingfriends.bradedex;

import android.view.View;

import com.quanorix.listener.IdCardVerificationResultListener;
import com.ixtenix.talkingfriends.bradedex.real.RealNameActivity;

public class RealNameVerifyListener implements IdCardVerificationResultListener {
    public final RealNameActivity activity;

    public RealNameVerifyListener(RealNameActivity realNameActivity) {
        this.activity = realNameActivity;
    }

    @Override
    public void onFail(String errorInfo, int code) {
        AppLog.debug("LIBADS_LimitUtils_RealNameActivity", "onFail:" + errorInfo + " /code :" + code);
        // Exceptions from the UI calls are caught and printed, so they do not reach the
        // verification library.
        try {
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
            // Known codes each get their own message, and any other code, for example 0 or -6,
            // gets the generic retry message.
            switch (code) {
                case -1:
                    activity.showMessage("姓名和身份证号不一致");
                    break;
                case -2:
                    activity.showMessage("非法身份证号（长度、校验位等不正确");
                    break;
                case -3:
                    activity.showMessage("非法姓名（长度、格式等不正确）");
                    break;
                case -4:
                    activity.showMessage("证件库服务异常");
                    break;
                case -5:
                    activity.showMessage("证件库中无此身份证记录");
                    break;
                case -11:
                    activity.showMessage("用户已做过验证");
                    break;
                case 1201:
                    activity.showMessage("信息错误，请输入正确的身份信息");
                    break;
                default:
                    activity.showMessage("认证失败，请稍后重试");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String success) {
        AppLog.debug("LIBADS_LimitUtils_RealNameActivity", "onSuccess");
        // The result is stored before the activity closes.
        LimitUtils.getInstance().setRealMsgUpdate(success);
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        activity.finish();
    }
}
