/*
 * Callback pair for one StringRequest. NetTask calls exactly one of the two per request.
 */
package com.dralato.release.net;

/**
 * 网络请求结果（主线程回调）。
 */
public interface IHttpResponse {
    /** 服务器应答的原文 */
    void onSuccess(String response);

    void onFail(String msg);
}
