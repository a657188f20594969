/*
 * Drives an account login screen: it checks account name and password input, moves among three
 * form steps, and sends login, registration and anonymous requests to the event bus under string
 * tags. Every request path changes the same LoginParams instance rather than building a new one.
 * Numeric UI events come in through dispatchEvent, which routes them to the request methods, the
 * step navigation, screenshot saving or clipboard copying. Results come back as @Subscribe methods
 * on the bus, which is why the constructor registers the instance and unregister has to be called
 * when the screen goes away. View changes from callbacks are posted to a Handler bound to the main
 * looper.
 */
package com.evlato.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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
import com.evlato.sdk.login.contract.AccountLoginContract;
import com.evlato.sdk.network.NetworkChecker;
import com.evlato.sdk.utils.LogUtils;
import com.evlato.sdk.utils.ScreenshotUtils;
import com.evlato.sdk.utils.TextFormatUtils;
import com.evlato.sdk.utils.ToastUtils;

/**
 * Although it implements the contract's view type, it acts as the presenter for a LoginUi; the
 * activity supplies toasts, system services, permission requests and the main looper.
 */
public class AccountLoginPresenter implements AccountLoginContract.AccountLoginView {
    private Activity activity;
    private AccountLoginContract.LoginUi view;
    private Handler handler;
    private Dialog dialog;
    /**
     * Index of the visible form step, where 0 is the first step; nextStep and previousStep clamp
     * it to the range 0..2.
     */
    private int step = 0;
    /**
     * One request object is shared by all paths: each path sets fields on this instance and posts
     * it, and no new instance is ever created.
     */
    private final LoginParams requestBuilder = new LoginParams();

    /**
     * 第三方登录的回调结果
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        // The third-party callback may arrive off the main thread, so the view work is posted to
        // handler. The login type is the platform's: 5 Google, 6 Facebook, 7 Twitter.
        @Override
        public void OnComplete(final Platform platform) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showLoading();
                    view.hideLoginView();
                    // A platform name that matches neither the Google nor the Facebook name falls
                    // through to type 7.
                    EventBus2.getDefault().post(requestBuilder.setAccountName(platform.getUserName())
                            .setOpenId(platform.getOpenId()).setToken(platform.getToken())
                            .setLoginType(GoogleLoginer.NAME.equals(platform.getName()) ? 5
                                    : FacebookLoginer.NAME.equals(platform.getName()) ? 6 : 7), "loginThirdAccount");
                }
            });
        }

        // Cancel and error are only logged, so the loading state and the login view stay as they
        // were.
        @Override
        public void onCancel(Platform platform) {
            LogUtils.i("onCancel(" + platform.getName() + ")");
        }

        @Override
        public void onError(Platform platform, LoginException exception) {
            LogUtils.i("onError(" + platform.getName() + ")" + exception.getMessage());
        }
    };

    /**
     * Registers with the bus right away, so the subscriber methods below can fire as soon as the
     * presenter exists; each construction needs a matching unregister.
     */
    public AccountLoginPresenter(Activity activity, AccountLoginContract.LoginUi view) {
        this.activity = activity;
        this.view = view;
        handler = new Handler(activity.getMainLooper());//加载在主线程
        EventBus2.getDefault().register(this);
    }

    /**
     * 取消注册广播
     */
    public void unregister() {
        // After this call the @Subscribe methods stop receiving login results.
        EventBus2.getDefault().unregister(this);
    }

    /**
     * 事件分发管理
     */
    public void dispatchEvent(int what, Bundle data) {
        // The codes are opaque integers shared with the view, and unknown codes are ignored; codes
        // 5, 6 and 7 reach lifecycle hooks whose bodies are empty.
        switch (what) {
            case 1:
                loginWithAccount(data);
                break;

            case 2:
                registerAccount(data);
                break;

            case 3:
                previousStep();
                break;

            case 4:
                nextStep();
                break;

            case 8:
                loginAnonymous();
                break;

            case 38:
                EventBus2.getDefault().postTag("termsServicesWeb");
                break;

            case 39:
                EventBus2.getDefault().postTag("privacyPolicyWeb");
                break;

            case 10:
                view.hideLoading();
                view.closeView();
                break;

            case 5:
                onStop();
                break;

            case 6:
                onPause();
                break;

            case 7:
                onDestroy();
                break;

            // Unlike 41, this also posts logoutSumbit, the tag whose name matches the logoutSumbit
            // subscriber in ThirdPartyLoginPresenter.
            case 43:
                view.hideLoading();
                EventBus2.getDefault().postTag("finishHelpActivity");
                EventBus2.getDefault().postTag("logoutSumbit");

                break;
            case 41:
                view.hideLoading();
                EventBus2.getDefault().postTag("finishHelpActivity");
                break;

            case 44:
                copyHelpContent(data);
                break;

            case 45:
                requestSaveScreenshot();
                break;
            // Retries anonymous login and hands on the failure code carried in the bundle.
            case 48:
                retryAnonymousLogin(data);
            default:
                break;
        }
    }

    /**
     * Works like loginAnonymous, but posts the bundle's token_faile_content value as the payload
     * instead of a bare tag; an absent key gives -1. A null bundle or no network returns before
     * any view change.
     */
    private void retryAnonymousLogin(Bundle data) {
        if (null == data)
            return;
        if (!checkNetwork())
            return;

        Integer networkFailedCode = data.getInt("token_faile_content", -1);
        view.hideLoginView();
        view.showLoading();
        requestBuilder.setLoginType(1);
        EventBus2.getDefault().post(networkFailedCode, "doLoginAnonymous");
    }

    /**
     * Sets the dialog whose window saveScreenshot captures; while it is null, a screenshot request
     * stops after the permission check.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private void requestSaveScreenshot() {
        saveScreenshot(true);
    }

    /**
     * When request is true on API 23 or later and write permission is missing, it asks for
     * permission with code 456 and returns. onRequestPermissionsResult then calls back with
     * request false, so the second pass skips the check and goes straight to the capture.
     */
    private void saveScreenshot(boolean request) {
        if (request) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            456);
                    return;
                }
            }
        }

        if (dialog == null) {
            return;
        }

        // Reads the decor view's drawing cache, which gives the dialog as it is currently
        // rendered.
        View view = dialog.getWindow().getDecorView();
        // 设置可以获取 drawing cache
        view.setDrawingCacheEnabled(true);
        // 创建drawing cache
        view.buildDrawingCache();
        // 获取drawing cache
        Bitmap bitmap = view.getDrawingCache();
        boolean isSDCardExist = ScreenshotUtils.isSdCardExist();
        if (isSDCardExist) {
            // The current time in milliseconds makes each file name unique, and the returned path
            // is shown in a long toast.
            String screenshotFilePath = ScreenshotUtils.saveBitmap(activity, bitmap, "jk" + System.currentTimeMillis() + ".jpg");
            String text = activity.getResources().getString(R.string.btn_screen_save_success, screenshotFilePath);
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        } else {
            ToastUtils.showToast(activity, R.string.btn_screen_save_fail);
        }
    }

    /**
     * Copies the bundle's help_copy_content text to the clipboard; if the clipboard service or the
     * text is missing, the failure toast is shown instead.
     */
    private void copyHelpContent(Bundle data) {
        if (null == data)
            return;

        String copyContent = data.getString("help_copy_content");
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null && copyContent != null) {
            // HONEYCOMB and later use ClipData, while older versions use the legacy setText path,
            // which shows no success toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipData clipData = ClipData.newPlainText(null, copyContent);
                cmb.setPrimaryClip(clipData);
                // 从剪贴板管理器中获得文本
                if (cmb.hasPrimaryClip()) {
                    ClipData.Item clipItem = cmb.getPrimaryClip().getItemAt(0);
                    clipItem.getText();
                    ToastUtils.showToast(activity, R.string.copy_success);
                }
            } else {
                cmb.setText(copyContent);
            }
        } else {
            ToastUtils.showToast(activity, R.string.copy_faile);
        }
    }

    /**
     * The checks run in order: network, non-empty name, non-empty password, password format, and
     * then email format only when account_type is 8. The first failure shows a toast and returns,
     * so nothing is posted. When all pass, the shared request carries name, password and type
     * under the loginAccount tag.
     */
    public void loginWithAccount(Bundle data) {
        if (!checkNetwork())
            return;
        String accountName = data.getString("account_name");
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(activity, "account name is Null", Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = data.getString("pwd");
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "password is Null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextFormatUtils.isValidPassword(pwd)) {
            Toast.makeText(activity, "The password must be composed of letters and numbers from 6 to 15 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        // getInt returns 0 when account_type is absent, so such input skips the email check and is
        // posted with type 0.
        int loginType = data.getInt("account_type");
        if (loginType == 8 && !TextFormatUtils.isValidEmail(accountName)) {
            Toast.makeText(activity, "Please enter the correct email", Toast.LENGTH_SHORT).show();
            return;
        }
        view.showLoading();
        view.hideLoginView();
        view.showLoading();
        EventBus2.getDefault().post(requestBuilder.setUserName(accountName).setPassword(pwd).setLoginType(loginType), "loginAccount");
    }

    /**
     * Uses the same validation as loginWithAccount plus a confirm_pwd check placed before the
     * email check, so a mismatched confirmation is reported even when the email is also bad; posts
     * under registerAccount.
     */
    public void registerAccount(Bundle data) {
        if (!checkNetwork())
            return;
        String accountName = data.getString("account_name");
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(activity, "account name is Null", Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = data.getString("pwd");
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "password is Null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextFormatUtils.isValidPassword(pwd)) {
            Toast.makeText(activity, "The password must be composed of letters and numbers from 6 to 15 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmPwd = data.getString("confirm_pwd");
        // pwd is known to be non-null here, so a missing confirm_pwd just fails equals and shows
        // the mismatch toast.
        if (!pwd.equals(confirmPwd)) {
            Toast.makeText(activity, "Confirm password is wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        int loginType = data.getInt("account_type");
        if (loginType == 8 && !TextFormatUtils.isValidEmail(accountName)) {
            Toast.makeText(activity, "Please enter the correct email", Toast.LENGTH_SHORT).show();
            return;
        }

        view.showLoading();
        view.hideLoginView();
        view.showLoading();
        EventBus2.getDefault().post(requestBuilder.setUserName(accountName).setPassword(pwd).setLoginType(loginType), "registerAccount");
    }

    /**
     * Sets type 1 on the shared request but posts only the doLoginAnonymous tag, without the
     * request object.
     */
    public void loginAnonymous() {
        LogUtils.d("loginAnonymous");
        if (!checkNetwork())
            return;
        view.hideLoginView();
        view.showLoading();
        requestBuilder.setLoginType(1);
        EventBus2.getDefault().postTag("doLoginAnonymous");
    }

    /**
     * From step 0 it shows step two and the back control, and from step 1 it shows step three. At
     * step 2 no view changes; the increment gives 3 and the clamp sets it back to 2.
     */
    public void nextStep() {
        if (step == 0) {
            view.setFirstStepVisibility(View.GONE);
            view.setSecondStepVisibility(View.VISIBLE);
            view.setErrorTipVisibility(View.GONE);
            view.setBackVisibility(View.VISIBLE);
        } else if (step == 1) {
            view.setSecondStepVisibility(View.GONE);
            view.setThirdStepVisibility(View.VISIBLE);
        }
        ++step;
        if (step > 2) {
            step = 2;
        } else if (step < 0) {
            step = 0;
        }
    }

    /**
     * Going back from step 1 also restores the first step's extras and hides the back control. At
     * step 0 no view changes; the decrement gives -1 and the clamp sets it back to 0.
     */
    public void previousStep() {
        if (step == 1) {
            view.setFirstStepVisibility(View.VISIBLE);
            view.setSecondStepVisibility(View.GONE);
            view.setErrorTipVisibility(View.GONE);
            view.setBackVisibility(View.GONE);
            view.setFirstStepExtrasVisibility(View.VISIBLE);
        } else if (step == 2) {
            view.setSecondStepVisibility(View.VISIBLE);
            view.setThirdStepVisibility(View.GONE);
        }
        --step;
        if (step > 2) {
            step = 2;
        } else if (step < 0) {
            step = 0;
        }
    }

    /**
     * Delivered on the main thread as its annotation requires; after a successful login it hides
     * loading and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccountSuccess() {
        view.hideLoading();
        view.closeView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginAccountFail(final LoginParams userInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showLoginView();
                if (!NetworkChecker.getInstance(activity).isConnected()) {
                    Toast.makeText(activity, R.string.not_connected, Toast.LENGTH_SHORT).show();
                } else {
                    switch (userInfo.getErrorCode()) {
                        case 1102:
                            Toast.makeText(TrackSDK.getHostContext(), "wrong account name or password", Toast.LENGTH_LONG).show();
                            break;
                        case 1101:
                            Toast.makeText(TrackSDK.getHostContext(), "account not exists", Toast.LENGTH_LONG).show();
                            break;
                        case 1105:
                            Toast.makeText(TrackSDK.getHostContext(), "email already exist", Toast.LENGTH_LONG).show();
                            break;
                        case 1106:
                            Toast.makeText(TrackSDK.getHostContext(), "account logout fail", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Guard shared by the request methods: when offline it shows a toast and returns false.
     */
    private boolean checkNetwork() {
        if (!NetworkChecker.getInstance(activity).isConnected()) {
            Toast.makeText(activity, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 回调方法
     *
     * @param requestCode 请求编码
     * @param permissions 权限列表
     * @param grantResults 状态结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only 456, the code used in saveScreenshot, is handled; all other request codes are
        // ignored.
        if (requestCode == 456) {
            saveScreenshot(false);
        }
    }

    /**
     * These lifecycle hooks have no behavior; dispatchEvent codes 5, 6 and 7 call onStop, onPause
     * and onDestroy.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

}
