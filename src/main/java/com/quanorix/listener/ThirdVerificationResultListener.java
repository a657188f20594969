/*
 * Result callback: JSON string on success, message plus numeric code on failure.
 */
package com.quanorix.listener;

public interface ThirdVerificationResultListener {
    void onSuccess(String json);
    void onFail(String msg, int code);
}
