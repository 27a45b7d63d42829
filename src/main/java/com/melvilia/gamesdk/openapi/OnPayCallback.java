package com.melvilia.gamesdk.openapi;

/**
 * 支付回调
 */
public interface OnPayCallback {

    /**
     * @param result JSON: code ("0" = paid), message, data
     */
    void onPayCallback(PAY_TYPE payType, String result);
}
