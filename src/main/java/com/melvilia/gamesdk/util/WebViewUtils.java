/*
 * Applies one fixed set of WebSettings to a web view: JavaScript and DOM storage on, the HTTP
 * cache bypassed, the page fitted to the screen width with zoom off, and a user-agent suffix that
 * marks requests from this SDK. Call it before the view's first load so that load already uses
 * these settings.
 */
package com.melvilia.gamesdk.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * The settings the floating panel gives its web views, without its JS bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // setMixedContentMode exists only from API 21, so earlier versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The suffix is appended to the current string, so configuring the same view twice appends
        // it twice.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent.concat(";melvilia-android-sdk"));
    }
}
