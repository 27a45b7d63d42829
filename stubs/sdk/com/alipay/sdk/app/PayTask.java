/*
 * Stand-in for Alipay's PayTask (the Alipay app's payment), which cannot be had here: there is no
 * Alipay to pay with, so every payment answers unpaid, resultStatus "6001" (user cancelled) with a
 * memo. Only a test may make it answer paid ("9000"), through setPaidForTest; no main code calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test only: true makes every later payment answer paid ("9000"), false unpaid again. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Pays the order (blocking; call off the main thread). Answers resultStatus, result, memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Never contacts Alipay and ignores isShowPayLoading; the answer depends only on
        // paidForTest, while Alipay's PayTask shows its payment screens.
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消支付（未安装支付宝）");
        }
        return result;
    }

    /**
     * Takes over a web page's Alipay cashier URL (an http(s) page on alipay.com): answers true and
     * reports the payment's result through the callback on another thread; any other URL: false.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        String host = uri == null ? null : uri.getHost();
        if (!("http".equals(scheme) || "https".equals(scheme)) || host == null
                || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        // Unlike Alipay's, no cashier page opens here; paidForTest alone picks the result code.
        final String code = paidForTest ? "9000" : "6001";
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(new H5PayResultModel(code));
                }
            }
        }).start();
        return true;
    }
}
