package com.evlato.sdk.login.mvp.contract;

import com.evlato.sdk.login.contract.AccountLoginContract;

/**
 * The popup host's side of the account login: its dialog and planes. It is the presenter's
 * LoginUi, whose calls map onto the dialog; this popup has no multi-step panel.
 */
public interface AccountLoginView extends AccountLoginContract.LoginUi {
    void showDialog();

    void hideDialog();

    void dismissLoading();

    void finishActivity();

    void showTokenFailPlane(int visibility);

    void showLoginPlane(int eventType);

    void showBindPlane(int methodType);

    void showSwitchPlane(int methodType);

    void showRegisterPlane(int methodType);

    void showUserPlane(int methodType);

    /**
     * showLoading has no default, so implementers must still write it. hideLoading goes to
     * dismissLoading.
     */
    @Override
    default void hideLoading() {
        dismissLoading();
    }

    @Override
    default void showLoginView() {
        showDialog();
    }

    @Override
    default void hideLoginView() {
        hideDialog();
    }

    @Override
    default void closeView() {
        // The dialog is hidden first, and only then is the activity that hosts it finished.
        hideDialog();
        finishActivity();
    }

    /**
     * The multi-step panel calls do nothing here, so a presenter may call them freely.
     */
    @Override
    default void setFirstStepVisibility(int visibility) {
    }

    @Override
    default void setSecondStepVisibility(int visibility) {
    }

    @Override
    default void setThirdStepVisibility(int visibility) {
    }

    @Override
    default void setErrorTipVisibility(int visibility) {
    }

    @Override
    default void setBackVisibility(int visibility) {
    }

    @Override
    default void setFirstStepExtrasVisibility(int visibility) {
    }
}
