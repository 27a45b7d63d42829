/*
 * Relays the three Application events (base context attach, create, configuration change) to the
 * MLSDK singleton. Each event passes through after the framework's own handling, so the SDK
 * receives the same Application object the platform set up.
 */
package org.egret.launcher.sysgml;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.melredor.sdk.MLSDK;

/**
 * 示例游戏的 Application：把 Application 事件交给聚合 SDK。
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so that the base context is attached before MLSDK gets this
        // Application.
        super.attachBaseContext(base);
        MLSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
