/*
 * Turns timestamps into Chinese display text: either an absolute date-and-hour string, or a
 * relative "ago" phrase chosen by how much time has passed. formatRelativeTime picks a unit by
 * fixed millisecond thresholds and converts with the chained to* helpers. Each helper divides the
 * one below it, so every count is truncated, and a zero count is shown as 1.
 */
package com.melvilia.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeFormatter {

    /**
     * Maps the two-digit strings "01" to "12" to Chinese numerals.
     */
    private static Map<String, String> CHINESE_NUMERALS = new HashMap<String, String>() {
        {
            put("01", "一");
            put("02", "二");
            put("03", "三");
            put("04", "四");
            put("05", "五");
            put("06", "六");
            put("07", "七");
            put("08", "八");
            put("09", "九");
            put("10", "十");
            put("11", "十一");
            put("12", "十二");
        }
    };

    public static String formatDateTime(long time) {
        try {
            Date date = new Date(time);
            // Uses the default locale and time zone. "HH" is the 24-hour clock.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH点");
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatRelativeTime(Date date) {
        // A date in the future gives a negative diff, which falls into the first branch and is
        // shown as "1秒前" through the clamp to at least 1.
        final long diff = new Date().getTime() - date.getTime();
        if (diff < 60000L) {
            long result = toSeconds(diff);
            return (result > 0 ? result : 1) + "秒前";
        } else if (diff < 2700000L) {
            // Minutes are used only below 45 minutes (2700000 ms).
            long result = toMinutes(diff);
            return (result > 0 ? result : 1) + "分钟前";
        } else if (diff < 86400000L) {
            // From 45 minutes up, the hour count truncates to 0 and is shown as 1, so 50 minutes
            // gives "1小时前".
            long result = toHours(diff);
            return (result > 0 ? result : 1) + "小时前";
        } else if (diff < 172800000L) {
            // Any gap from 24 up to 48 hours reads "昨天".
            return "昨天";
        } else if (diff < 2592000000L) {
            long result = toDays(diff);
            return (result > 0 ? result : 1) + "天前";
        } else if (diff < 29030400000L) {
            // The month branch ends at 336 days (29030400000 ms), and months are 30-day blocks: 60
            // days gives 2 and 335 days gives 11.
            long result = toMonths(diff);
            return (result > 0 ? result : 1) + "月前";
        } else {
            // Years divide days by 365, so 340 days gives 0, which is shown as "1年前".
            long result = toYears(diff);
            return (result > 0 ? result : 1) + "年前";
        }
    }

    private static long toSeconds(long millis) {
        return millis / 1000L;
    }

    private static long toMinutes(long millis) {
        return toSeconds(millis) / 60L;
    }

    private static long toHours(long millis) {
        return toMinutes(millis) / 60L;
    }

    private static long toDays(long millis) {
        return toHours(millis) / 24L;
    }

    private static long toMonths(long millis) {
        return toDays(millis) / 30L;
    }

    private static long toYears(long millis) {
        return toDays(millis) / 365L;
    }

}
