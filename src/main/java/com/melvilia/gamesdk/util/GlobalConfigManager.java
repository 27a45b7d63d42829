/*
 * Lazily created singleton that fetches the global configuration from "sys/globalconf" and keeps
 * its customerServiceNum. The GET is asynchronous, so the field is set only when the callback
 * receives a success response. Errors are ignored, and any earlier value is kept.
 */
package com.melvilia.gamesdk.util;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;

import org.json.JSONObject;

public class GlobalConfigManager {

    private static GlobalConfigManager instance;

    /**
     * The instance is created on the first call and returned unchanged on every later call.
     */
    public static GlobalConfigManager getInstance() {
        if (instance == null) {
            instance = new GlobalConfigManager();
        }
        return instance;
    }

    private GlobalConfigManager() {
    }

    /**
     * 客服号码
     */
    private String customerServiceNum;

    public void setCustomerServiceNum(String customerServiceNum) {
        this.customerServiceNum = customerServiceNum;
    }

    public void fetchGlobalConfig() {
        Request.get("sys/globalconf", new RequestCallback() {
            public void handleResponse(String result) {
                if (JsonUtils.isSuccess(result)) {
                    JSONObject dataObject = JsonUtils.getDataObject(result);
                    // optString returns an empty string when the key is absent, so a success
                    // response without that key clears the stored number.
                    GlobalConfigManager.getInstance().setCustomerServiceNum(dataObject.optString("customerServiceNum"));
                }
            }
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
            }
            @Override
            public void onSuccess(Object response) {
                // Casts the response to String; handleResponse is a plain method of this anonymous
                // class, not an override.
                handleResponse((String) response);
            }
        });
    }

}
