/*
 * Groups the six callback interfaces the game implements, one for each area of JKSdk: loader, ad
 * config, ads, login, pay and verification. JKSdk calls them with codes and JSON or text messages;
 * login success, for one, passes 200 and the login bundle as JSON.
 */
package com.bradedex.track;

/**
 * The callbacks that the game hands to {@link JKSdk}.
 */
public interface Listener {

    interface LoaderListener {
        void onSuccess();

        void onFail();
    }

    interface AdConfigLoadListener {
        void onSuccess(String config);

        void onFail(String msg);
    }

    interface AdListener {
        void showSuccess(String adType, String adViewConfig);

        void showFail(String msg);

        /**
         * isComplete is true only when the ad's map held Boolean TRUE under is_complete.
         */
        void adClosed(String adType, boolean isComplete);

        void adClicked(String adType);

        void loadSuccess(String adType);

        void loadFail(String msg);

        void showComplete(String adType);
    }

    interface LoginListener {
        void onSuccess(int code, String message);

        void onFail(int code, String message);

        void onLogout(int code, String message);
    }

    interface PayListener {
        void onSuccess(int code, String message);

        void onFail(int code, String message);

        void onCancel(int code, String message);

        void onProcessing(int code, String message);
    }

    interface VerificationInfoListener {
        void onVerificationResult(String params);
    }
}
