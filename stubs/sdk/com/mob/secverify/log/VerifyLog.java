/*
 * Stand-in for MobTech SecVerify's VerifyLog: debug log with String.format arguments, to logcat.
 */
package com.mob.secverify.log;

import android.util.Log;

public class VerifyLog {

    private static final VerifyLog instance = new VerifyLog();

    public static VerifyLog getInstance() {
        return instance;
    }

    public void d(String format, Object... args) {
        Log.d("SecVerify", String.format(format, args));
    }
}
