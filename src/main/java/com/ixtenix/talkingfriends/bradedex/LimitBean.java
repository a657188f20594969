package com.ixtenix.talkingfriends.bradedex;

/**
 * A recharge made in this app: the day (yyyyMMdd), the amount (fen) and the player.
 */
public class LimitBean {
    private String date;
    /**
     * In fen, like ChargeRecord.money. SaveChargeTask stores these three as date, money and
     * open_id.
     */
    private int money;
    private String openId;

    public void setDate(String date) {
        this.date = date;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getDate() {
        return date;
    }

    public int getMoney() {
        return money;
    }

    public String getOpenId() {
        return openId;
    }
}
