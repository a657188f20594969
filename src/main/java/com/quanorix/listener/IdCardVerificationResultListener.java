/*
 * Result callback: a JSON string on success, or error text and a code.
 */
package com.quanorix.listener;

public interface IdCardVerificationResultListener {
    void onSuccess(String json);
    void onFail(String errorInfo, int code);
}
