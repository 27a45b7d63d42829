/*
 * Sends HTTP requests through xUtils, which requires init to have run first. get and post handle
 * each call the same way. They resolve the path with HttpUrl, disable proxies and install the
 * redirect handler. Then mapToRequestParams attaches a signed headInfo header built from
 * HttpHeaderUtils and packs the signed parameters into one JSON "params" body field. requestGet
 * and requestPostWithJson skip that step and send the raw parameters; requestGet is what
 * WxAuthManager uses for the WeChat endpoints. Every result reaches the caller's RequestCallback
 * through RequestCallbackImpl.
 */
package com.melvilia.gamesdk.c.http;

import android.app.Application;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.melvilia.gamesdk.c.util.LogUtils;
import com.melvilia.gamesdk.core.util.security.SdkSecurity;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class Request extends SdkSecurity {

    /**
     * 带参数的get请求
     */
    public static Callback.Cancelable requestGet(Map<String, String> params, String url, RequestCallback callback) {
        RequestParams requestParams = new RequestParams();
        String realUrl = HttpUrl.getUrlWithHost(url);
        requestParams.setProxy(Proxy.NO_PROXY);
        requestParams.setUri(realUrl);

        // Each pair becomes a separate field, with no headInfo header, uuidx or signature.
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                requestParams.addBodyParameter(key, params.get(key));
            }
        }
        return x.http().get(requestParams, new RequestCallbackImpl(callback));
    }


    /**
     * 一般get请求
     */
    public static Callback.Cancelable get(String url, RequestCallback callback) {
        // With null params only the headInfo header is built; no params field is added.
        return get(null, url, callback);
    }

    /**
     * 带参数的get请求
     */
    public static Callback.Cancelable get(Map<String, String> params, String url, final RequestCallback callback) {
        RequestParams requestParams = new RequestParams();
        String realUrl = HttpUrl.getUrlWithHost(url);
        requestParams.setProxy(Proxy.NO_PROXY);
        requestParams.setRedirectHandler(new RedirectHandlerImpl());
        requestParams.setUri(realUrl);
        // Runs before the log lines, so the logged headers already include headInfo.
        mapToRequestParams(params, requestParams);
        if (requestParams.getHeaders() != null) {
            LogUtils.eTag("json", "请求地址 = " + realUrl + " **** 请求传参 header = " + requestParams.getHeaders().toString());
        }
        LogUtils.eTag("json", "请求地址 = " + realUrl + " **** 请求传参 = " + requestParams.toString());

        return x.http().get(requestParams, new RequestCallbackImpl(callback));
    }

    /**
     * 一般的post请求
     */
    public static Callback.Cancelable post(String requestUrl, final RequestCallback callback) {
        return post(null, requestUrl, callback);
    }


    /**
     * 带参数的post请求
     */
    public static Callback.Cancelable post(Map<String, String> params, String requestUrl, final RequestCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setProxy(Proxy.NO_PROXY);
        requestParams.setRedirectHandler(new RedirectHandlerImpl());
        String realUrl = HttpUrl.getUrlWithHost(requestUrl);
        requestParams.setUri(realUrl);
        requestParams.setMethod(HttpMethod.POST);

        mapToRequestParams(params, requestParams);
        if (requestParams.getHeaders() != null) {
            LogUtils.eTag("json", "请求地址 = " + realUrl + " **** 请求传参 header = " + requestParams.getHeaders().toString());

        }
        LogUtils.eTag("json", "请求地址 = " + realUrl + " **** 请求传参 = " + requestParams.toString());

        return x.http().post(requestParams, new RequestCallbackImpl(callback));

    }

    private static void mapToRequestParams(Map<String, String> params, RequestParams requestParams) {

        try {
            if (requestParams != null) {

                // A copy, so uuidx and the signature do not end up in the shared HttpHeaderUtils
                // map.
                Map<String, String> paramsHeader = new HashMap();
                paramsHeader.putAll(HttpHeaderUtils.getCommonHeader());
                paramsHeader.put("uuidx", getUUID());
                // Signing runs after uuidx is added, so uuidx is part of the map being signed.
                mapWithSign(paramsHeader, "SIGN_KEY_PLACEHOLDER");
                LogUtils.eTag("json", "请求地址 = **** 请求传参 header = " + paramsHeader.toString());

                String beforeHandle = new JSONObject(paramsHeader).toString();
                JSONObject jsonObject = new JSONObject();
                // The header value nests the header JSON as a string inside another object, e.g.
                // {"content":"{\"os\":\"Android\",...}"}, not as a nested object.
                jsonObject.put("content", beforeHandle);
                requestParams.addHeader("headInfo", jsonObject.toString());
            }
        } catch (Exception e) {
            // A failure here drops only headInfo; the body is still built and the request still
            // goes out.
            e.printStackTrace();
        }
        if (params != null) {
            // Writes into the caller's map, so it keeps uuidx and whatever signing adds. An
            // unmodifiable map would throw here, outside any catch. This uuidx is a fresh value,
            // different from the header's.
            params.put("uuidx", getUUID());
            //签名
            mapWithSign(params, "SIGN_KEY_PLACEHOLDER");
        }
        try {
            if (params != null && requestParams != null) {
                String beforeHandle = new JSONObject(params).toString();
                LogUtils.eTag("json", "请求地址 明文 = " + params.toString());

                // All parameters travel as one field named params that holds their JSON text.
                requestParams.addBodyParameter("params", beforeHandle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getUUID() {
        String result = "";
        try {
            // Produces 32 hex characters; the timestamp is used only if UUID generation throws.
            result = UUID.randomUUID().toString().replaceAll("-", "");//去掉“-”符号
        } catch (Exception e) {
            e.printStackTrace();
            result = System.currentTimeMillis() + "";
        }
        return result;
    }

    public static Callback.Cancelable requestPostWithJson(Map<String, String> params, String requestUrl, RequestCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setProxy(Proxy.NO_PROXY);
        requestParams.setRedirectHandler(new RedirectHandlerImpl());
        String realUrl = HttpUrl.getUrlWithHost(requestUrl);
        requestParams.setUri(realUrl);
        requestParams.setMethod(HttpMethod.POST);

        // The whole map becomes a raw JSON body, and null params send an empty POST. No headInfo
        // or signature is added.
        if (params != null) {
            try {
                requestParams.setAsJsonContent(true);
                requestParams.setBodyContent(new JSONObject(params).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return x.http().post(requestParams, new RequestCallbackImpl(callback));
    }

    public static void init(Application app) {
        // Must run once before any request, since every method here calls x.http().
        x.Ext.init(app);

    }
}
