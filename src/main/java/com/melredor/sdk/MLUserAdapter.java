/*
 * A no-op base for the user plugin. MLSDK forwards login, logout, switching, extra data and exit
 * to it, and subclasses override what they support.
 */
package com.melredor.sdk;

/**
 * 用户插件基类，默认什么都不做。
 */
public abstract class MLUserAdapter {
    public void login() {
    }

    public void loginResponse(String result) {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void submitExtraData(MLUserExtraData data) {
    }

    public void exit() {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
