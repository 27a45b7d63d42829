/*
 * Receives login results: success as a JSON string, failure as a code and a message, and logout
 * with a message.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 登录回调
 */
public interface OnLoginCallback {

    /**
     * @param loginData JSON: userId, username, mobile, isCert, age
     */
    void onLoginSuccess(String loginData);

    void onLoginFailed(String code, String message);

    void onLogOut(String message);
}
