/*
 * Carries the fields of a payment result as plain text, from status and result code through
 * amount, currency, product and order numbers. Each property has a getter and setter with no
 * validation, so unset properties stay null and values such as money and ratio are never parsed
 * here. objToStr passes the whole bean to ObjectUtil to turn it into a single string.
 */
package com.melleria.sdk.plug.pay.data;

import com.melleria.base.utils.ObjectUtil;

public class PayBackBean {

    /**
     * Kept separate from resultCode and provideState; nothing in this class relates the three, so
     * callers decide which one marks a successful payment.
     */
    private String status;
    private String payChannel;
    private String resultCode;
    private String provideState;
    /**
     * Stored as a String, so decimal places, formatting and empty values pass through unchanged;
     * parse the amount before comparing or adding it.
     */
    private String money;
    private String resultMsg;
    private String extendInfo;
    private String leitingNo;
    private String payNo;
    private String payChannelName;
    /**
     * Also text with no arithmetic done on it in this class.
     */
    private String ratio;
    private String channelType;
    private String gameOrder;
    private String currency;
    private String productId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getProvideState() {
        return provideState;
    }

    public void setProvideState(String provideState) {
        this.provideState = provideState;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getLeitingNo() {
        return leitingNo;
    }

    public void setLeitingNo(String leitingNo) {
        this.leitingNo = leitingNo;
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getPayChannelName() {
        return payChannelName;
    }

    public void setPayChannelName(String payChannelName) {
        this.payChannelName = payChannelName;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getGameOrder() {
        return gameOrder;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Delegates conversion to ObjectUtil.getObjectToJsonString, so the output depends on that
     * helper and on this bean's fields and accessors; renaming them may change what a receiver of
     * the string sees.
     */
    public String objToStr() {
        return ObjectUtil.getObjectToJsonString(this);
    }
}
