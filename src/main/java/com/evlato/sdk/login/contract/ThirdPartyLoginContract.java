package com.evlato.sdk.login.contract;

import com.evlato.sdk.login.mvp.contract.BasePresenter;
import com.facebook.login.widget.LoginButton;

/**
 * The third-party (Google / Facebook) login presenter and the view it drives.
 */
public interface ThirdPartyLoginContract {

    interface ThirdPartyPresenter extends BasePresenter {
    }

    interface ThirdPartyView {
        void showLoading();

        void hideLoading();

        void showLoginView();

        void hideLoginView();

        void closeView();

        /**
         * Hands the presenter the Facebook LoginButton that the view holds.
         */
        LoginButton getFacebookLoginButton();
    }
}
