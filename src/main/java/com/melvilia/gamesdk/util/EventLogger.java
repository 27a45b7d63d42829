/*
 * logEvent has an empty body, so calls to it have no effect.
 */
package com.melvilia.gamesdk.util;

public class EventLogger {

    public static void logEvent(String eventName, final String props) {
    }

}
