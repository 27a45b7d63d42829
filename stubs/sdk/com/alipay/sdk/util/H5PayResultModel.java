/*
 * Stand-in for Alipay's H5PayResultModel: the result code of a web-cashier payment
 * ("9000" paid, "6001" cancelled by the user, ...).
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
