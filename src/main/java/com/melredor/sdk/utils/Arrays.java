/*
 * A linear search that compares each element with equals; a null array contains nothing.
 */
package com.melredor.sdk.utils;

public class Arrays {
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
