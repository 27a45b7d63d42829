/*
 * request encodes the parameters once, sends them with 15-second connect and read timeouts, and
 * returns the whole body only when the status is 2xx. Every other status, and any I/O failure,
 * comes back as an IOException for the caller, such as NetTask, to report. The connection is
 * always disconnected in finally, whether the call succeeded or failed.
 */
package com.dralato.release.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HttpURLConnection 发送表单（application/x-www-form-urlencoded，UTF-8）请求，返回应答原文。
 */
public class HttpEngine {
    public enum Method {
        GET, POST
    }

    private static final int TIMEOUT = 15000;

    public static String request(String url, Method method, Map<String, String> params) throws IOException {
        // The parameters are encoded once for both methods: GET appends them to the URL and POST
        // writes them as the body.
        String query = encode(params);
        if (method == Method.GET && query.length() > 0) {
            // For example, url a/token with uid=7 becomes a/token?uid=7, and a url that already
            // has ?x=1 becomes a/token?x=1&uid=7. An empty map leaves the URL unchanged.
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == Method.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body is written and closed before getResponseCode is called, because that
                // call sends the request and reads the reply.
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // A status such as 404 becomes IOException "HTTP 404", and the error body is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The body is read in 4096-byte chunks until end of stream, so all of it is held in
            // memory before decoding.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 in one piece, so a multi-byte character split across
            // two chunks is still decoded correctly.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Entries follow the map's iteration order, and for a HashMap that order is not fixed.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as empty, so uid with no value gives "uid=". A null key makes
            // URLEncoder.encode throw.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
