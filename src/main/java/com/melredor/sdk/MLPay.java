/*
 * Contract for the channel pay plugin: MLSDK.pay calls toChannelPayExt, and MelreDorPay calls pay
 * once the order is placed.
 */
package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * 支付插件。
 */
public interface MLPay {
    /** 已下单（orderID、extension 已填）后调起渠道支付 */
    void pay(MLPayParams data);

    boolean isSupportMethod(String methodName);

    /** 先向聚合服务器下单，再调 pay */
    void toChannelPayExt(Activity activity, MLPayParams params, Map map);
}
