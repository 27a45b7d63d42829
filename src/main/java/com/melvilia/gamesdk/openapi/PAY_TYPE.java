/*
 * Lists the payment channels that a pay result is tagged with.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 支付方式。The name (toString) is what PayApi sends as payType.
 */
public enum PAY_TYPE {
    ALIPAY,
    WEIXIN,
    SPECIAL,
    PLATFORM
}
