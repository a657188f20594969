package com.ixtenix.talkingfriends.bradedex;

/**
 * A recharge from the server's pay records: when (epoch seconds) and how much (fen).
 */
public class ChargeRecord {
    public long time;
    /**
     * In fen, so 600 means 6 yuan.
     */
    public int money;

    public ChargeRecord(long time, int money) {
        this.time = time;
        this.money = money;
    }
}
