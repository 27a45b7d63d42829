/*
 * Process-wide uncaught-exception handler that reports crashes touching the SDK's own package and
 * then passes each exception to whichever handler was installed before it. register must run
 * before a crash for this chaining to work, since it stores the previous default handler and
 * installs this singleton in its place.
 */
package com.melvilia.gamesdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.melvilia.gamesdk.report.ErrorReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void register() {
        try {
            // The previous handler is kept so that crashes still reach the system or app handler
            // after reporting.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Log.i("ex", "ex ex ex = " + ex.toString());
        if (ex == null || TextUtils.isEmpty(ex.toString())) {
            defaultHandler.uncaughtException(t, ex);
            return;
        }
        // Exceptions whose stack trace (any frame's class, or the type and message) mentions the
        // package are reported.
        if (StackTraceUtils.getStackTraceString(ex).contains("com.melvilia.gamesdk")) {
            ErrorReporter.reportError(ex, null);
            try {
                // The crashing thread waits 1500 ms after the report call before the previous
                // handler runs.
                Thread.sleep(1500);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        defaultHandler.uncaughtException(t, ex);
    }

}
