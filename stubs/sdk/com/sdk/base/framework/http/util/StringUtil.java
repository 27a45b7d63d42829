/*
 * Stand-in for the China Unicom auth SDK's StringUtil: isEmpty is true for null or "".
 */
package com.sdk.base.framework.http.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
