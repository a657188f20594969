package com.ixtenix.talkingfriends.bradedex.listener;

/**
 * A refused recharge: code is -1, json is {"code":1002|1003,"canChargeMoney":fen}.
 */
public interface LimitMoneyListener {
    /**
     * The outer code is -1 for every refusal, so parse json to tell 1002 from 1003.
     */
    void limitMoney(int code, String json);
}
