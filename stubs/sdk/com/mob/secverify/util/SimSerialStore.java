/*
 * Stand-in for MobTech SecVerify's SimSerialStore: keeps the serial of the SIM the cached access
 * code belongs to, in the app's SharedPreferences (context from MobSDK.init).
 */
package com.mob.secverify.util;

import android.content.Context;

import com.mob.MobSDK;

public class SimSerialStore {

    private static final String PREFS = "secverify_sim";
    private static final String KEY = "sim_serial";

    public static String getSimSerial() {
        Context context = MobSDK.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void saveSimSerial(String serial) {
        Context context = MobSDK.getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, serial).apply();
        }
    }
}
