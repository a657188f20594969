/*
 * Receives a number of seconds as a single int.
 */
package com.ixtenix.talkingfriends.bradedex.listener;

public interface RemainingTimeCallback {
    void remainingTime(int seconds);
}
