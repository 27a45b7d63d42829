/*
 * A single error-level logging helper; a null message is logged as the text "null".
 */
package com.melvilia.gamesdk.c.util;

import android.util.Log;

public class LogUtils {

    /**
     * Logs the message at error level under the given tag.
     */
    public static void eTag(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
