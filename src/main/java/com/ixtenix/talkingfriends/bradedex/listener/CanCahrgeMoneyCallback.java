package com.ixtenix.talkingfriends.bradedex.listener;

public interface CanCahrgeMoneyCallback {
    void canCahrgeMoney(int code, int canChargeMoney, int recentDay, int recentMaxMoney, int historyTotalMoney);
}
