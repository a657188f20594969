/*
 * Result callback taking JSON on success, or a message and a code.
 */
package com.quanorix.listener;

public interface IsVerificationResultListener {
    void onSuccess(String json);
    void onFail(String msg, int code);
}
