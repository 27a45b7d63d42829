/*
 * Stand-in for the China Unicom auth SDK's HttpMethod: the method of a gateway request.
 */
package com.sdk.base.framework.http;

public enum HttpMethod {
    POST
}
