/*
 * Subclasses supply the URL, method and fields, and setResponse must be called before NetTask runs
 * the request, because NetTask reads the callback back through getResponse.
 */
package com.dralato.release.net;

import java.util.Map;

/**
 * 一个字符串应答的请求：地址、方法、表单字段和结果回调。
 */
public abstract class StringRequest {
    private IHttpResponse response;

    public abstract String getUrl();

    public abstract HttpEngine.Method getMethod();

    public abstract Map<String, String> getParams();

    public void setResponse(IHttpResponse response) {
        this.response = response;
    }

    public IHttpResponse getResponse() {
        return response;
    }
}
