package com.facebook;

/** Stand-in for Facebook's callback of a request: success, cancel or error. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
