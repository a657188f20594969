/*
 * Pairs the account login presenter with the screen it drives. The presenter calls the screen's
 * show, hide and close methods and its visibility setters, which each take an int visibility.
 */
package com.evlato.sdk.login.contract;

import com.evlato.sdk.login.mvp.contract.BasePresenter;

/**
 * The account login presenter and the view it drives.
 */
public interface AccountLoginContract {

    /**
     * Despite its name, it extends BasePresenter and is the presenter side.
     */
    interface AccountLoginView extends BasePresenter {
    }

    /**
     * The screen side; AccountLoginView maps these calls onto its dialog.
     */
    interface LoginUi {
        void showLoading();

        void hideLoading();

        void showLoginView();

        void hideLoginView();

        void closeView();

        void setFirstStepVisibility(int visibility);

        void setSecondStepVisibility(int visibility);

        void setThirdStepVisibility(int visibility);

        void setErrorTipVisibility(int visibility);

        void setBackVisibility(int visibility);

        void setFirstStepExtrasVisibility(int visibility);
    }
}
