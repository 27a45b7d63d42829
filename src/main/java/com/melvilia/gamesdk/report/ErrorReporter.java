/*
 * Sends a throwable's stack trace as the error parameter of a POST to logapp/putlog, and leaves
 * the outcome to the caller's RequestCallback.
 */
package com.melvilia.gamesdk.report;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.StackTraceUtils;

import java.util.HashMap;
import java.util.Map;

public class ErrorReporter {

    public static void reportError(Throwable throwable, RequestCallback requestCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("error", StackTraceUtils.getStackTraceString(throwable));
        Request.post(params, "logapp/putlog", requestCallback);
    }

}
