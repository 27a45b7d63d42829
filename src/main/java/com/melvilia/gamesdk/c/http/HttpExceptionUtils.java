/*
 * Maps a request failure to an error code and a user-facing Chinese message, and packs the pair
 * into a JSON string or into "(code) message" text. getExCode and getExMessage test the same
 * exception types in the same order, so a code and its message always describe the same case.
 * exceptionToJson and getExMessageWithCode only combine the two.
 */
package com.melvilia.gamesdk.c.http;

import org.xutils.ex.HttpException;

import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * 请求错误异常解析类
 */
public class HttpExceptionUtils {
    /**
     * 将异常转换为JSON字符串
     */
    public static String exceptionToJson(Throwable throwable) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the catch keeps whatever keys were added before the failure, and that
            // partial object is returned.
            jsonObject.put("code", getExCode(throwable));
            jsonObject.put("message", getExMessage(throwable));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 转换错误码
     */
    public static String getExCode(Throwable t) {
        if (t == null) {
            return "-100";
        }
        /** 网络问题 */
        if (t instanceof HttpException) {
            // The HTTP status is passed through as text, so 503 becomes "503". Every other case
            // uses a fixed code.
            return ((HttpException) t).getCode() + "";
        }
        /** 域名无效或网络不可用 */
        if (t instanceof UnknownHostException) {
            return "701";
        }
        /**服务器不存在 */
        if (t instanceof UnknownServiceException) {
            return "702";
        }
        /** 空指针 */
        if (t instanceof NullPointerException) {
            return "703";
        }
        /** 链接超时 服务器响应超时*/
        if (t instanceof TimeoutException) {
            return "704";
        }

        // Unrecognised types share the null case's code, so -100 alone does not tell a null apart
        // from an unlisted exception.
        return "-100";
    }

    /**
     * 转换错误码为异常信息
     */
    public static String getExMessage(Throwable t) {
        if (t == null) {
            return "其他错误";
        }
        /** 网络问题 */
        if (t instanceof HttpException) {
            return getMessageInChinese((HttpException) t);
        }
        /** 域名无效或网络不可用 */
        if (t instanceof UnknownHostException) {
            return "当前网络不可用或域名无法连接";
        }
        /**服务器不存在 */
        if (t instanceof UnknownServiceException) {
            return "服务器不存在";
        }
        /** 空指针 */
        if (t instanceof NullPointerException) {
            return "空指针";
        }
        /** 链接超时 服务器响应超时*/
        if (t instanceof TimeoutException) {
            return "连接超时";
        }
        // Unlisted types fall back to the exception's own message, which may be null.
        return t.getMessage();
    }

    /**
     * 获取错误码和错误信息
     */
    public static String getExMessageWithCode(Throwable t) {
        // A null throwable gets the plain "other error" text with no code prefix, unlike the
        // "(701) ..." form built below for an unknown host.
        if (t == null) {
            return "其他错误";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(getExCode(t));
        builder.append(") ");
        builder.append(getExMessage(t));
        return builder.toString();
    }

    /**
     * 英文状态码转换成中文
     */
    private static String getMessageInChinese(HttpException t) {
        if (t == null) {
            return "其他错误";
        }
        try {
            int code = t.getCode();
            // Codes below 200 keep the library's own message, and 200–299 match no branch, so they
            // also reach getMessage at the end. From 300 up, each range maps to a fixed Chinese
            // text: 302 gives the redirect text and 503 the internal-server-error text.
            if (code < 200) {//信息代码
                return t.getMessage();
            } else if (code >= 300 && code < 400) {//重定向
                return "服务器重定向";
            } else if (code >= 400 && code < 500) {//访问有误
                return "服务器找不到请求404";
            } else if (code >= 500) {//服务器错误
                return "服务器内部错误";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t.getMessage();
    }




}
