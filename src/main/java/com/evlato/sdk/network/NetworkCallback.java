package com.evlato.sdk.network;

/**
 * Answer of a request: the reply's data as text, or the error message and code.
 */
public interface NetworkCallback {
    /**
     * NetworkChecker.enqueue calls exactly one of these two, on the main looper, for each request.
     */
    void onSuccess(String rsp);

    void onFailure(String errMsg, int errCode);
}
