/*
 * Stand-in for the China Unicom auth SDK's DataInfo: the fields of a gateway request, in order.
 */
package com.sdk.base.framework.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataInfo {

    private final Map<String, Object> data = new LinkedHashMap<>();

    public void putData(String key, Object value) {
        data.put(key, value);
    }
}
