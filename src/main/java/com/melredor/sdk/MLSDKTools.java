/*
 * Network helpers: a connectivity check, and a blocking form POST to the configured server that
 * unwraps the common reply shape.
 */
package com.melredor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralato.release.net.HttpEngine;

import org.json.JSONObject;

import java.util.Map;

public class MLSDKTools {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 同步 POST 表单到聚合服务器（base = MLSDK_SERVER_URL），返回应答的 data；
     * code 非 0 时抛出带服务器 message 的异常。不可在主线程调用。
     */
    public static JSONObject post(String path, Map<String, String> params) throws Exception {
        String base = MLSDK.getInstance().getSDKParams().getString(MLSDKParams.SERVER_URL);
        // The path is appended directly, so the base must end in a slash for a path such as
        // "sdk/check" to land correctly.
        JSONObject json = new JSONObject(HttpEngine.request(base + path, HttpEngine.Method.POST, params));
        // A missing code reads as -1, so a reply without one also throws.
        if (json.optInt("code", -1) != 0) {
            throw new Exception(json.optString("message"));
        }
        JSONObject data = json.optJSONObject("data");
        // A successful reply without data yields an empty object, never null.
        return data == null ? new JSONObject() : data;
    }
}
