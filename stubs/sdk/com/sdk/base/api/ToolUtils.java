/*
 * Stand-in for the China Unicom auth SDK's ToolUtils: clearCache drops the SDK's cached access
 * code. The stand-in caches none (without a carrier no code is ever obtained), so there is
 * nothing to drop.
 */
package com.sdk.base.api;

import android.content.Context;

public class ToolUtils {

    public static void clearCache(Context context) {
    }
}
