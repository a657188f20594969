/*
 * Runs Google and Facebook sign-in: it starts a provider's sign-in, takes the provider callback,
 * and posts the account data to the event bus under loginThirdAccount. It then reacts to success,
 * failure, logout and account-change events that come back on the bus. One LoginParams instance is
 * shared across calls; its login type is set to 5 or 6 when a sign-in starts and is read later in
 * the completion and failure handlers. Provider objects come from TrackSDK when it holds them, and
 * onActivityResult passes activity results on to both providers. The constructor registers with
 * the bus, so unregister must be called on teardown.
 */
package com.evlato.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;
import com.quanorix.firebaselib.listener.PlatformActionListener;
import com.quanorix.firebaselib.login.FacebookLoginer;
import com.quanorix.firebaselib.login.GoogleLoginer;
import com.evlato.sdk.R;
import com.evlato.sdk.TrackSDK;
import com.evlato.sdk.eventbus.ThreadMode;
import com.evlato.sdk.eventbus.EventBus2;
import com.evlato.sdk.eventbus.Subscribe;
import com.evlato.sdk.model.bean.account.LoginParams;
import com.evlato.sdk.login.contract.ThirdPartyLoginContract;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.ui.widget.dialog.CommonDialog;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.ToastUtils;

/**
 * 登录presenter
 */
public class ThirdPartyLoginPresenter implements ThirdPartyLoginContract.ThirdPartyPresenter {
    private Activity activity;
    private ThirdPartyLoginContract.ThirdPartyView view;
    private Handler handler;
    private FacebookLoginer facebookLoginer;
    private GoogleLoginer googleLoginer;
    private int state = 0;
    /**
     * A single dialog serves both the sign-in error message and the account-change prompt, created
     * the first time either one needs it.
     */
    private CommonDialog accountChangeDialog;
    /**
     * Holds the login type set by the most recently started sign-in (5 Google, 6 Facebook), which
     * OnComplete and loginAccountFail read back.
     */
    private final LoginParams loginResult = new LoginParams();

    public ThirdPartyLoginPresenter(Activity activity, ThirdPartyLoginContract.ThirdPartyView view) {
        this.activity = activity;
        this.view = view;
        handler = new Handler(activity.getMainLooper()); // 加载在主线程
        EventBus2.getDefault().register(this);
        // platformListener is already assigned at this point, because field initializers run
        // before the constructor body, so initLoginers attaches a non-null listener.
        initLoginers();
    }

    /**
     * Uses the loginer instances TrackSDK holds when there are any, otherwise creates new ones;
     * either way both get this presenter's listener.
     */
    private void initLoginers() {
        // GoogleLoginer
        if (TrackSDK.getGoogleLoginer() != null) {
            googleLoginer = TrackSDK.getGoogleLoginer();
        } else {
            googleLoginer = new GoogleLoginer();
        }
        // FacebookLoginer
        if (TrackSDK.getFacebookLoginer() != null) {
            facebookLoginer = TrackSDK.getFacebookLoginer();
        } else {
            facebookLoginer = new FacebookLoginer();
        }

        googleLoginer.setPlatformActionListener(platformListener);
        facebookLoginer.setPlatformActionListener(platformListener);
    }

    /**
     * 登录的回调结果
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void OnComplete(final Platform platform) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.i("UserCenterPresenter-->OnComplete");
                    view.showLoading();
                    view.hideLoginView();
                    // The type does not come from the platform but from loginResult, meaning
                    // whichever of loginGoogle or loginFacebook set it last.
                    EventBus2.getDefault().post(loginResult.setAccountName(platform.getUserName())
                            .setOpenId(platform.getOpenId()).setToken(platform.getToken())
                            .setLoginType(loginResult.getLoginType()), "loginThirdAccount");
                }
            });
        }

        @Override
        public void onError(Platform platform, LoginException exception) {
            LogUtils.i("onError(" + platform.getName() + ")" + exception.getMessage());
            // Errors open the error dialog on the main thread, while cancels below are only
            // logged.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showLoginErrorDialog();
                }
            });
        }

        @Override
        public void onCancel(Platform platform) {
            LogUtils.i("onCancel(" + platform.getName() + ")");
        }

    };

    /**
     * If the dialog is already showing it is dismissed first, so a repeated error re-shows one
     * dialog instead of stacking a second; its single button hides loading and closes it.
     */
    private void showLoginErrorDialog() {
        if (accountChangeDialog == null) {
            accountChangeDialog = new CommonDialog(activity);
        }
        if (accountChangeDialog.isShowing()) {
            accountChangeDialog.dismiss();
        }
        accountChangeDialog.setMessage(R.string.login_third_error).setSingleButtonText(R.string.logout_sumbit).show();
        accountChangeDialog.setSingleButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.hideLoading();
                accountChangeDialog.dismiss();
            }
        });
    }

    /**
     * 取消注册广播
     */
    public void unregister() {
        EventBus2.getDefault().unregister(this);
    }

    @Override
    public void onStart() {

    }

    /**
     * Each provider gets the result inside its own try block, so a Throwable from the Google
     * handler does not stop Facebook from receiving it; any Throwable is logged and then
     * swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (googleLoginer != null)
                googleLoginer.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            Log.i("LogUtils", "GoogleLogin onError");
        }
        try {
            if (facebookLoginer != null)
                facebookLoginer.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            Log.i("LogUtils", "FacebookLogin onError");
        }
    }

    @Override
    public void dispatchEvent(int what, Bundle data) {
        // Code 10 resets the view, 40 and 42 are passed on as bus tags, 47 and 46 start Google and
        // Facebook sign-in, and any other code is ignored.
        switch (what) {
            case 10:
                resetLoginView();
                break;
            case 40:
                EventBus2.getDefault().postTag("showHelpView");
                break;
            case 42:
                EventBus2.getDefault().postTag("showLogoutView");
                break;
            case 47:
                loginGoogle();
                break;
            case 46:
                loginFacebook(view.getFacebookLoginButton());
                break;
            default:
                break;
        }
    }

    /**
     * google账号登录
     */
    public void loginGoogle() {
        Log.i("LogUtils", "UserCenterPresenter-->loginGoogle");
        if (!checkNetwork())
            return;
        try {
            if (googleLoginer != null) {
                // The type is set before signIn so the later callback and failure handlers treat
                // this as Google; a throw from signIn is logged and shown as the Google failure
                // toast.
                loginResult.setLoginType(5);
                googleLoginer.signIn(activity);
            }
        } catch (Throwable e) {
            Log.i("LogUtils", "Throwable--Throwable:" + e.getMessage());
            ToastUtils.showToast(activity, R.string.google_login_fail);
        }
    }

    /**
     * Facebook账户登录
     */
    public void loginFacebook(LoginButton facebookButton) {
        Log.i("LogUtils", "UserCenterPresenter-->FacebookLogin");
        if (!checkNetwork())
            return;
        try {
            if (facebookLoginer != null) {
                // The same pattern as loginGoogle with type 6, using the view's Facebook
                // LoginButton; a throw here only shows the Facebook failure toast.
                loginResult.setLoginType(6);
                facebookLoginer.signIn(activity, facebookButton);
            }
        } catch (Throwable e) {
            ToastUtils.showToast(activity, R.string.facebook_login_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccountSuccess() {
        LogUtils.d("UserCenterPresenter-->loginAccountSuccess");
        view.hideLoading();
        view.closeView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccountFail(LoginParams userInfo) {
        LogUtils.d("UserCenterPresenter-->loginAccountFail");
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showLoginView();
                // Only the provider matching the last login type shows a failure toast and is
                // signed out. Any other type just hides the loading view and shows the login view.
                if (loginResult.getLoginType() == 5) {
                    Toast.makeText(TrackSDK.getHostContext(), R.string.google_login_fail, Toast.LENGTH_LONG).show();
                    googleLoginer.signOut(activity);
                }
                if (loginResult.getLoginType() == 6) {
                    Toast.makeText(TrackSDK.getHostContext(), R.string.facebook_login_fail, Toast.LENGTH_LONG).show();
                    facebookLoginer.signOut(activity);
                }
            }
        });
    }

    /**
     * 重置登录界面
     */
    public void resetLoginView() {
        view.hideLoading();
        view.hideLoginView();
        view.showLoginView();
    }

    /**
     * When offline it only shows a toast. Otherwise it shows loading, signs out of both providers,
     * and then posts the logout tag.
     */
    public void logout() {
        if (!NetworkChecker.getInstance(activity).isConnected()) {
            ToastUtils.showToast(activity, R.string.not_connected);
            return;
        }
        if (view != null) {
            view.showLoading();
            view.hideLoginView();
        }
        if (facebookLoginer != null) {
            facebookLoginer.signOut(activity);
        }
        if (googleLoginer != null) {
            googleLoginer.signOut(activity);
        }
        EventBus2.getDefault().postTag("logout");
    }

    /**
     * Hides loading and shows the login view again once a logout result arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutAccount() {
        view.hideLoading();
        view.showLoginView();
    }

    /**
     * Its name matches the logoutSumbit tag that AccountLoginPresenter posts for event 43, and it
     * runs the full logout, including the network check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutSumbit() {
        LogUtils.d("UserCenterPresenter---->logoutSumbit");
        logout();
    }

    private boolean checkNetwork() {
        if (!NetworkChecker.getInstance(activity).isConnected()) {
            ToastUtils.showToast(activity, R.string.not_connected);
            return false;
        }
        return true;
    }

    /**
     * Shows a cancel/confirm prompt whose message depends on userInfo's type: 6 gives the Facebook
     * text, 5 the Google text, and any other type the generic tip. The click listeners capture
     * userInfo, so each button acts on the account that raised the prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isAccoutChangeShow(final LoginParams userInfo) {
        LogUtils.d("UserCenterPresenter---->userInfo:");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (accountChangeDialog == null) {
                    accountChangeDialog = new CommonDialog(activity);
                }
                if (accountChangeDialog.isShowing()) {
                    accountChangeDialog.dismiss();
                }
                if (userInfo.getLoginType() == 6) {
                    accountChangeDialog.setMessage(R.string.bind_change_facebook);
                } else if (userInfo.getLoginType() == 5) {
                    accountChangeDialog.setMessage(R.string.bind_change_google);
                } else {
                    accountChangeDialog.setMessage(R.string.bind_change_tip);
                }
                accountChangeDialog.setButtonTexts(R.string.logout_cancle, R.string.logout_sumbit);
                accountChangeDialog.show();

                accountChangeDialog.setPositiveClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming posts the same userInfo back under accoutChangeSumbit and
                        // then closes the dialog.
                        EventBus2.getDefault().post(userInfo, "accoutChangeSumbit");
                        if (userInfo.getLoginType() == 6) {
                            googleLoginer.signOut(activity);
                        }
                        if (userInfo.getLoginType() == 5) {
                            facebookLoginer.signOut(activity);
                        }
                        accountChangeDialog.dismiss();
                    }
                });

                // On cancel, the provider matching userInfo's type is signed out, loading is hidden
                // and the login view shown again.
                accountChangeDialog.setNegativeClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (userInfo.getLoginType() == 6) {
                            facebookLoginer.signOut(activity);
                        }
                        if (userInfo.getLoginType() == 5) {
                            googleLoginer.signOut(activity);
                        }
                        view.hideLoading();
                        view.showLoginView();
                        accountChangeDialog.dismiss();

                    }
                });
            }
        });
    }

}
