/*
 * Stand-in for the maker's risk-control module (com.melvilia.dyid.sdk.openapi.DyIdApi), whose
 * risk service cannot be had here. Keeps what it is given (app id/secret, OAID, media id) and
 * answers checkRisk through its callback with a pass: result code 0, risk code 0.
 */
package com.melvilia.dyid.sdk.openapi;

import android.content.Context;

public class DyIdApi {

    private static final DyIdApi api = new DyIdApi();

    private Context context;
    private String appId;
    private String appSecret;
    private String oaid;
    private String mediaId;

    public static DyIdApi getApi() {
        return api;
    }

    public synchronized void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public synchronized void setOAID(Context context, String oaid) {
        this.oaid = oaid;
    }

    public synchronized void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void checkRisk(OnRiskCallback callback) {
        callback.onRiskCallback(0, 0);
    }
}
