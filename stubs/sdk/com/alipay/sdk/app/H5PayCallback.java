/*
 * Stand-in for Alipay's H5PayCallback: the result of a web-cashier payment that
 * PayTask.payInterceptorWithUrl took over.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
