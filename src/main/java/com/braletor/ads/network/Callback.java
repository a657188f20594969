package com.braletor.ads.network;

/**
 * Result of a {@link NetWorkTools} request, delivered on the main thread.
 */
public interface Callback {

    /**
     * Delivered on the main thread, so UI work here needs no post.
     */
    void onSuccess(String response);

    void onFail(String msg, int code);
}
