/*
 * Stand-in for the China Unicom auth SDK's HttpTask: one request to the carrier's gateway, run on
 * its own thread. The gateway is reachable only over the carrier's mobile network; there is no
 * carrier here (no gateway address), so the task ends in failure through its handler.
 */
package com.sdk.base.framework.http;

import com.sdk.base.framework.bean.DataInfo;
import com.sdk.base.framework.callback.RequestCallback;

public class HttpTask implements Runnable {

    private final String url;
    private final HttpMethod method;
    private final DataInfo data;
    private final RequestCallback<?> handler;
    private final int type;

    public HttpTask(String url, HttpMethod method, DataInfo data, RequestCallback<?> handler, int type) {
        this.url = url;
        this.method = method;
        this.data = data;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public void run() {
        handler.onFailed(1, "no carrier network: " + method + " " + url + " cannot reach the operator gateway");
    }
}
