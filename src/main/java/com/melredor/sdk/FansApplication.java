/*
 * Relays the Application lifecycle calls that MLSDK proxies onto YYReleaseSDK, each time passing
 * the Application instance that MLSDK holds. Each proxy method maps one-to-one to a release SDK
 * call.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.dralato.release.YYReleaseSDK;

public class FansApplication implements MLApplicationListener {
    @Override
    public void onProxyCreate() {
        /* SDK调用 Application onCreate  */
        YYReleaseSDK.getInstance().onAppCreate(MLSDK.getInstance().getApplication());
    }

    /**
     * Passes both the new base context and the Application, since the Application's own base
     * context is still being attached at this point.
     */
    @Override
    public void onProxyAttachBaseContext(Context context) {
        /* SDK调用 Application attachBaseContext */
        YYReleaseSDK.getInstance().onAppAttachBaseContext(context, MLSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        /* SDK调用 Application onConfigurationChanged */
        YYReleaseSDK.getInstance().onAppConfigurationChanged(newConfig, MLSDK.getInstance().getApplication());
    }
}
