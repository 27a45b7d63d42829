/*
 * Stand-in for the China Unicom auth SDK's RequestCallback: the answer to a gateway request.
 * Only the failure answer exists here: without a carrier every request fails.
 */
package com.sdk.base.framework.callback;

public interface RequestCallback<T> {
    void onFailed(int code, String msg);
}
