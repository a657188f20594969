package com.evlato.sdk.login.mvp.contract;

import android.content.Intent;
import android.os.Bundle;

/**
 * A presenter of the SDK's login screens.
 */
public interface BasePresenter {
    void onStart();

    /**
     * Passes the hosting activity's result on to the presenter.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void dispatchEvent(int what, Bundle data);
}
