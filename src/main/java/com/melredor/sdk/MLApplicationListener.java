/*
 * MLSDK forwards the game Application's attach, create and configuration-change events to these
 * three hooks.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 渠道插件接收游戏 Application 的事件。
 */
public interface MLApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration newConfig);
}
