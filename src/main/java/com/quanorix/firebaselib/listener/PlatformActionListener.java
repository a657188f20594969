package com.quanorix.firebaselib.listener;

import com.quanorix.firebaselib.data.bean.Platform;
import com.quanorix.firebaselib.exception.LoginException;

/** Receives the end of a sign-in started through an ILogin. */
public interface PlatformActionListener {

    /**
     * Note the capital O: implementors must use exactly this name.
     */
    void OnComplete(Platform platform);

    void onError(Platform platform, LoginException exception);

    void onCancel(Platform platform);
}
