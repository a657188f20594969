/*
 * Receives JSON text on success, or a message and code on failure.
 */
package com.ixtenix.talkingfriends.bradedex.listener;

public interface ChannelVerificationCallBack {
    void onSuccess(String json);
    void onFail(String msg, int code);
}
