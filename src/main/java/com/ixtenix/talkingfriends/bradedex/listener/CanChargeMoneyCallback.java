/*
 * Receives a result code and four int figures in one call.
 */
package com.ixtenix.talkingfriends.bradedex.listener;

public interface CanChargeMoneyCallback {
    void canChargeMoney(int code, int canChargeMoney, int recentDay, int recentMaxMoney, int historyTotalMoney);
}
