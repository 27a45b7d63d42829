/*
 * A generic success and error pair for request results; isOnCallback is passed through from xUtils
 * unchanged.
 */
package com.melvilia.gamesdk.c.http;

/**
 * 网络请求回调。Request hands each reply to it through RequestCallbackImpl: the response body on
 * success, the exception on failure.
 */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable e, boolean isOnCallback);
}
