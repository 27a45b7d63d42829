/*
 * Stand-in for MobTech SecVerify's MapFormatter: a map as "{key=value, ...}" text for the log,
 * keys in sorted order.
 */
package com.mob.secverify.util;

import java.util.Map;
import java.util.TreeMap;

public class MapFormatter {

    public static String format(Map map) {
        StringBuilder sb = new StringBuilder("{");
        for (Object o : new TreeMap<Object, Object>(map).entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
