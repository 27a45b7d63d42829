/*
 * Runs an Alipay payment off the main thread and reports the outcome on the UI thread as a JSON
 * string. pay starts a worker thread that blocks in PayTask.payV2 with the order string. It then
 * posts the result map back to the activity's UI thread, where the map is wrapped in PayResult and
 * turned into a JSON object with code, message and data fields. That JSON is shown as a toast and
 * handed to the callback tagged PAY_TYPE.ALIPAY.
 */
package com.melvilia.gamesdk.core.util.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;

import java.util.Map;

import org.json.JSONObject;

public class AlipayPayHelper {
    private static AlipayPayHelper instance;

    private AlipayPayHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlipayPayHelper getInstance() {
        if (instance == null) {
            instance = new AlipayPayHelper();
        }
        return instance;
    }

    /**
     * orderInfo goes to payV2 unchanged, while payInfo is only echoed back in the data field;
     * every call starts its own thread.
     */
    public void pay(final Activity activity, final DyPayInfo payInfo, final String orderInfo, final OnPayCallback callback) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow ends, which is why it runs on the worker
                // thread rather than the UI thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The toast and the callback run on the UI thread, so callers may touch views
                // directly inside onPayCallback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback nothing is reported and no toast is shown, although
                        // the payment itself still ran.
                        if (null != callback) {
                            try {
                                PayResult payResult = new PayResult(result);
                                JSONObject jsonObject = new JSONObject();
                                String message = "支付成功";
                                // "9000" marks a successful payment
                                if ("9000".equals(payResult.getResultStatus())) {
                                    jsonObject.put("code", "0");
                                    jsonObject.put("message", "支付成功");
                                    jsonObject.put("data", payInfo.toJsonObject());
                                } else {
                                    // On failure the SDK status string is passed through as code,
                                    // e.g. status "6001" gives code "6001", and message joins
                                    // result and memo with no separator.
                                    jsonObject.put("code", payResult.getResultStatus());
                                    jsonObject.put("message", payResult.getResult() + payResult.getMemo());
                                    jsonObject.put("data", payInfo.toJsonObject());
                                    // Only the toast text goes through JsonUtils.formatError; the
                                    // callback still receives the raw JSON.
                                    message = JsonUtils.formatError(jsonObject.toString());
                                }
                                ToastUtils.showToast(message);
                                callback.onPayCallback(PAY_TYPE.ALIPAY, jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
