/*
 * Shows a single URL, passed as an intent extra, in a full-screen WebView created in code. start()
 * adds FLAG_ACTIVITY_NEW_TASK when the caller is not an activity, because Android requires it to
 * start an activity from any other kind of context.
 */
package com.melvilia.gamesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.gamesdk.util.WebViewUtils;

/**
 * 内部网页 (protocol pages, recommended links)
 */
public class WebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // The settings are applied before the client is set and the page is loaded, so the first
        // page already uses them.
        WebViewUtils.configureWebView(webView);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
