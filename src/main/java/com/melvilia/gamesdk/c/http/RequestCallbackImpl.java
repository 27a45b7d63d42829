/*
 * Bridges xUtils string callbacks to one RequestCallback, forwarding success and error and
 * ignoring cancel and finish.
 */
package com.melvilia.gamesdk.c.http;

import org.xutils.common.Callback;

/**
 * Adapts xUtils' callback to the SDK's RequestCallback. A null callback (fire-and-forget requests)
 * drops the result.
 */
public class RequestCallbackImpl implements Callback.CommonCallback<String> {

    private final RequestCallback<String> callback;

    /**
     * The raw parameter is stored as a string callback, and the unchecked warning for that
     * assignment is suppressed.
     */
    @SuppressWarnings("unchecked")
    public RequestCallbackImpl(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (callback != null) {
            callback.onError(ex, isOnCallback);
        }
    }

    /**
     * A cancelled request reaches neither onSuccess nor onError through this adapter, so the
     * caller hears nothing.
     */
    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
