/*
 * Places an order on the aggregation server and then starts the channel payment. toGetOrder builds
 * the form on the calling thread and posts it on a new thread. It writes the returned order id and
 * extension back into the same MLPayParams object, then hands that object to the pay plugin on the
 * main thread. Any failure goes to the game as result code 11 instead, and the plugin is not
 * called.
 */
package com.melredor;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLSDKTools;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 聚合下单：向聚合服务器（POST pay/order）取订单号和带 sign 的 extension，再在主线程调起支付插件。
 */
public class MelreDorPay {
    private static final String TAG = "MelreDorPay";
    private static MelreDorPay instance;

    private MelreDorPay() {
    }

    public static MelreDorPay getInstance() {
        if (instance == null) {
            instance = new MelreDorPay();
        }
        return instance;
    }

    public void toGetOrder(Activity activity, final MLPayParams params, Map<String, String> extParams) {
        // Extra fields are copied first, so the fixed keys below overwrite any extra field with
        // the same name. For example, an extra price of "1" is replaced by getPrice(), and a price
        // of 600 becomes "600".
        final Map<String, String> form = new HashMap<>(extParams);
        MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
        form.put("productId", params.getProductId());
        form.put("productName", params.getProductName());
        form.put("price", String.valueOf(params.getPrice()));
        form.put("roleId", params.getRoleId());
        form.put("roleName", params.getRoleName());
        form.put("serverId", params.getServerId());
        form.put("serverName", params.getServerName());
        form.put("appId", sdkParams.getString(MLSDKParams.APP_ID));
        form.put("channel", sdkParams.getString(MLSDKParams.CHANNEL));
        // This is still the game's own extension; the server's extension from the reply replaces
        // it below.
        form.put("extension", params.getExtension());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = MLSDKTools.post("pay/order", form);
                    // getString throws if orderId or extension is absent, and that includes an
                    // empty data object. That case then counts as an order failure.
                    params.setOrderID(data.getString("orderId"));
                    params.setExtension(data.getString("extension"));
                } catch (Exception e) {
                    Log.e(TAG, "order failed: " + e.getMessage());
                    MLSDK.getInstance().onResult(11, "pay fail:order " + e.getMessage());
                    // Returning here keeps the pay plugin from running without an order id.
                    return;
                }
                // The plugin receives the same params object, now holding the server's order id
                // and extension.
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MLSDK.getInstance().getPayPlugin().pay(params);
                    }
                });
            }
        }).start();
    }
}
