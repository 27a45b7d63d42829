/*
 * Stand-in for the China Unicom auth SDK's SDKManager: keeps the settings it is given (client
 * id/secret, cache use, debug mode).
 */
package com.sdk.base.module.manager;

import android.content.Context;

public class SDKManager {

    private static Context context;
    private static String clientId;
    private static String clientSecret;
    private static boolean useCache = true;
    private static boolean debug;

    public static void init(Context ctx, String id, String secret) {
        context = ctx;
        clientId = id;
        clientSecret = secret;
    }

    public static void setUseCache(boolean use) {
        useCache = use;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
