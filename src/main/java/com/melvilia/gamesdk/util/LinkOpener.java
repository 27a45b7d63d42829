/*
 * Opens a URL either in an external browser or in WebViewActivity, chosen by the open_type query
 * parameter; an empty URL only shows a toast.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melvilia.gamesdk.core.ui.WebViewActivity;

/**
 * 链接打开
 */
public class LinkOpener {

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("链接为空");
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String openType = uri.getQueryParameter("open_type");
            // Only the exact value web_out opens outside; a missing or different value opens
            // inside. An opaque URI such as mailto: makes getQueryParameter throw, which is
            // caught, and nothing opens.
            if ("web_out".equals(openType)) {
                // 外部浏览器打开
                DeviceUtils.openUrl(context, url);
            } else {
                // 内部web
                WebViewActivity.start(context, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
