/*
 * Payment details for doPay. getCpOrderId supplies the order id given to the platform. money is
 * stored as text in whole fen, so "600" is 6 yuan. The fields productCount, extInfo, notifyUrl and
 * sign can only be set from outside; this class has no getters for them.
 */
package com.dralato.release.model;

/**
 * 支付信息；money 为整数的分。
 */
public class GamePayInfo {
    private String cpOrderId;
    private String money;
    private String productId;
    private String productName;
    private int productCount;
    private String extInfo;
    private String notifyUrl;
    private String sign;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
