/*
 * One onClick callback that takes no arguments and returns nothing.
 */
package com.ixtenix.talkingfriends.bradedex.listener;

public interface OnLimitBeforeLoginListener {
    void onClick();
}
