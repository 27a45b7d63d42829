/*
 * Lenient number parsing: each method trims the text first and turns any failure into 0, including
 * the NullPointerException that null input raises, so a caller cannot tell a real 0 from bad
 * input.
 */
package com.melvilia.gamesdk.util;

public class MoneyUtils {

    /**
     * Parses a decimal string such as "2.5"; null, empty or malformed text gives 0.
     */
    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses an integer string such as "-6"; null, empty or malformed text gives 0.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
