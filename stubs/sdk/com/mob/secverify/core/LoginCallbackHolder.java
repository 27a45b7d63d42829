/*
 * Stand-in for MobTech SecVerify's LoginCallbackHolder: holds the callback of the login in
 * progress.
 */
package com.mob.secverify.core;

import com.mob.secverify.datatype.LoginToken;

public class LoginCallbackHolder {

    private static final LoginCallbackHolder instance = new LoginCallbackHolder();

    private InternalCallback<LoginToken> callback;

    public static LoginCallbackHolder getInstance() {
        return instance;
    }

    public synchronized void setCallback(InternalCallback<LoginToken> callback) {
        this.callback = callback;
    }
}
