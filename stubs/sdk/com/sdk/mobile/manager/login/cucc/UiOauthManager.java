/*
 * Stand-in for the China Unicom auth SDK's UiOauthManager: the one-key authorization (obtaining
 * the access code for the SIM's number). It needs the carrier's mobile network; there is no
 * carrier here, so login ends in onFailed.
 */
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;

public class UiOauthManager {

    private static UiOauthManager instance;

    private final Context context;

    private UiOauthManager(Context context) {
        this.context = context;
    }

    public static synchronized UiOauthManager getInstance(Context context) {
        if (instance == null) {
            instance = new UiOauthManager(context);
        }
        return instance;
    }

    /** @param timeout seconds the authorization may take */
    public void login(int timeout, CallBack<Object> callback) {
        callback.onFailed(1, 1, "no carrier network: the operator gateway cannot be reached");
    }
}
