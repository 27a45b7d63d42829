/*
 * Stand-in for MobTech SecVerify's CuccOAuthManager (China Unicom side): exchanges the cached
 * access code for a login token through the project's AuthTokenRequest over the Unicom SDK
 * stand-in, whose requests fail without a carrier; closes the authorization page (none is open
 * here, as no access code is ever obtained).
 */
package com.mob.secverify.login.impl.cucc;

import android.content.Context;

import com.mob.secverify.core.AccessCodeCache;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.LoginToken;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.sdk.base.framework.callback.RequestCallback;
import com.sdk.mobile.auth.AuthTokenRequest;

public class CuccOAuthManager {

    private static final CuccOAuthManager instance = new CuccOAuthManager();

    public static CuccOAuthManager getInstance() {
        return instance;
    }

    /**
     * @param type   login type (1 = one-key login)
     * @param appId  the app's id with the gateway
     * @param appKey the app's key with the gateway
     */
    public void getLoginToken(Context context, int type, String appId, String appKey,
                              final InternalCallback<LoginToken> callback) {
        AccessCode accessCode = AccessCodeCache.getInstance().getAccessCode();
        AuthTokenRequest.requestToken(context, accessCode.getAccessCode(), null, new RequestCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_TOKEN_ERR,
                        new Throwable("(" + code + ")" + msg)));
            }
        });
    }

    /** Cancels the operator's authorization page: none is open here. */
    public void cancelAuthorize() {
    }

    /** Finishes the operator's authorization page: none is open here. */
    public void finishAuthorize() {
    }
}
