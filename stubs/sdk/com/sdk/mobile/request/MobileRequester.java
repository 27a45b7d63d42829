/*
 * Stand-in for the China Unicom auth SDK's MobileRequester: sends a request to the carrier's
 * gateway as an HttpTask on its own thread and hands the answer to the caller's callback. The
 * gateway address is known only on the carrier's network: there is none here (baseUrl empty),
 * so every request ends in failure.
 */
package com.sdk.mobile.request;

import android.content.Context;

import com.sdk.base.framework.bean.DataInfo;
import com.sdk.base.framework.callback.RequestCallback;
import com.sdk.base.framework.http.HttpMethod;
import com.sdk.base.framework.http.HttpTask;

public class MobileRequester<T> {

    public String baseUrl = "";

    private final Context context;
    private final RequestCallback<T> callback;

    public MobileRequester(Context context, RequestCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The handler of the gateway's answer: hands it to the caller's callback. */
    public RequestCallback<T> createHandler() {
        return new RequestCallback<T>() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        };
    }

    /** @param type request type (0 = plain) */
    public HttpTask request(String baseUrl, String path, DataInfo data, RequestCallback<T> handler, int type,
                            HttpMethod method) {
        HttpTask task = new HttpTask(baseUrl + path, method, data, handler, type);
        new Thread(task).start();
        return task;
    }
}
