/*
 * Used by xUtils when a response asks for a redirect. Returning null means no redirect; otherwise
 * the request's params are returned with the uri changed to the resolved target.
 */
package com.melvilia.gamesdk.c.http;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;

import java.net.URL;

/**
 * Follows a redirect to its Location (resolved against the requested address), keeping the
 * method, headers and body of the original request. Without a Location there is no redirect.
 */
public class RedirectHandlerImpl implements RedirectHandler {

    @Override
    public RequestParams getRedirectParams(UriRequest request) throws Throwable {
        String location = request.getResponseHeader("Location");
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        RequestParams params = request.getParams();
        // Resolving against the requested URL handles relative values: a request for /a/b with
        // Location c goes to /a/c, while /c replaces the whole path. A malformed value throws.
        params.setUri(new URL(new URL(request.getRequestUri()), location).toString());
        return params;
    }
}
