/*
 * Plain holder of one purchase order's fields, filled through its setters before it is sent.
 */
package com.fennotec.sdk.bean;

/**
 * The order the pay SDK sends to its server (as JSON).
 */
public class Order {

    private String iapId;
    /**
     * A boxed Integer, so an amount that was never set stays null rather than 0.
     */
    private Integer realCurrencyAmount;
    private String goodsName;
    /**
     * cpOrderId and serverId have getters but no setters here; on a new Order they stay null and
     * 0.
     */
    private String cpOrderId;
    private int serverId;
    private int accountType;
    private String accountName;
    /**
     * eventId, eventTime, accountType, accountName, goodsName and signature can only be set, with
     * no getter in this class.
     */
    private int eventId;
    private long eventTime;
    private String signature;

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public Integer getRealCurrencyAmount() {
        return realCurrencyAmount;
    }

    public void setRealCurrencyAmount(Integer realCurrencyAmount) {
        this.realCurrencyAmount = realCurrencyAmount;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
