/*
 * Two-way result callback: JSON on success, message and code otherwise.
 */
package com.quanorix.listener;

public interface VerificationResultListener {
    void onSuccess(String json);
    void onFail(String msg, int code);
}
