/*
 * Copies every non-null meta-data entry into a map of strings and can be overridden afterwards
 * with put.
 */
package com.melredor.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 聚合 SDK 的配置，取自 Application 的 meta-data。
 * 键：MLSDK_APPID、MLSDK_CHANNEL、MLSDK_SERVER_URL（聚合服务器地址，以 / 结尾）。
 */
public class MLSDKParams {
    public static final String APP_ID = "MLSDK_APPID";
    public static final String CHANNEL = "MLSDK_CHANNEL";
    public static final String SERVER_URL = "MLSDK_SERVER_URL";

    private final Map<String, String> values = new HashMap<>();

    public MLSDKParams(Bundle metaData) {
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                Object value = metaData.get(key);
                if (value != null) {
                    // Values of any type are stored as text; for example, an integer 1001 is
                    // stored as "1001".
                    values.put(key, String.valueOf(value));
                }
            }
        }
    }

    public String getString(String key) {
        // A key that is not present returns null.
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
