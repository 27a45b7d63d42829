/*
 * Stand-in for the China Unicom auth SDK's CallBack: the result of the one-key authorization.
 */
package com.sdk.base.api;

public interface CallBack<T> {
    void onFailed(int stateCode, int resultCode, String desc);

    void onSuccess(int stateCode, String desc, int resultCode, T obj, String token);
}
