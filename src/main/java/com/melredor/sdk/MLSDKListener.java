/*
 * Implemented by the game. MLSDK delivers every call through runOnMainThread and drops it while no
 * listener is set.
 */
package com.melredor.sdk;

/**
 * 游戏接收 SDK 结果的监听（总在主线程回调）。
 * onResult 的 code：0 无网络，1 初始化成功，2 初始化失败/未登录，4 登录成功（待二次验证），
 * 5 登录验证失败，10 支付成功，11 支付失败。
 */
public interface MLSDKListener {
    void onResult(int code, String msg);

    /** 二次验证通过：聚合用户 id 和验证服务器返回的 JSON */
    void onLoginResult(String uid, String verifyJson);

    void onLogout();
}
