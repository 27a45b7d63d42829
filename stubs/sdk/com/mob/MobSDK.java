/*
 * Stand-in for MobTech's MobSDK entry class (com.mob.MobSDK), which cannot be had here.
 * Keeps the application context given to init and reads the Mob app key/secret from the
 * application's meta-data for the SecVerify stand-in.
 */
package com.mob;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** Meta-data "Mob-AppKey" of the application, or null. */
    public static String getAppkey() {
        return readMetaData("Mob-AppKey");
    }

    /** Meta-data "Mob-AppSecret" of the application, or null. */
    public static String getAppSecret() {
        return readMetaData("Mob-AppSecret");
    }

    private static String readMetaData(String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
