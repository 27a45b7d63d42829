/*
 * A synchronous login check: the channel result, plus appId and channel, is posted to user/verify.
 * Any exception becomes a failure token, so callers always get a token back, and they must not
 * call this on the main thread.
 */
package com.melredor.sdk.verify;

import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLSDKTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录二次验证：把渠道的 sessionId 交给聚合服务器（POST user/verify），同步返回结果。
 */
public class MelreDorVerify {

    public static MelreDorToken auth(Map<String, String> result) {
        try {
            Map<String, String> params = new HashMap<>(result);
            MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
            // Added after the copy, so these override keys of the same name from the channel
            // result.
            params.put("appId", sdkParams.getString(MLSDKParams.APP_ID));
            params.put("channel", sdkParams.getString(MLSDKParams.CHANNEL));
            return new MelreDorToken(MLSDKTools.post("user/verify", params));
        } catch (Exception e) {
            Log.e("MLSDK", "login verify failed", e);
            // A null exception message becomes the text "null".
            return new MelreDorToken(String.valueOf(e.getMessage()));
        }
    }
}
