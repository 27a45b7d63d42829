/*
 * Stand-in for MobTech's SecVerify (one-key login by the SIM's phone number), which cannot be had
 * here. One-key login is usable only where the device reports a ready SIM; verify asks the
 * operator side (the project's CuccOneKeyImpl over the China Unicom stand-in) for a login token,
 * which fails without a carrier, so verify ends in onFailure and the game falls back to SMS login.
 * Results are delivered on the main thread.
 */
package com.mob.secverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.datatype.LoginToken;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.login.impl.CuccOneKeyImpl;

public class SecVerify {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static UiSettings uiSettings;
    private static boolean otherLoginAutoFinish;

    /** True when the device reports a ready SIM (the only case one-key login can work in). */
    public static boolean isVerifySupport() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    public static void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
        otherLoginAutoFinish = autoFinish;
    }

    /** Closes the operator's authorization page, if one is open. */
    public static void finishOAuthPage() {
        CuccOneKeyImpl.getInstance().finishAuthorize();
    }

    public static void verify(final VerifyCallback callback) {
        if (!isVerifySupport()) {
            fail(callback, new VerifyException(VerifyErr.C_NO_SIM, null));
            return;
        }
        try {
            CuccOneKeyImpl.getInstance().getAccessToken(new InternalCallback<LoginToken>() {
                @Override
                public void onSuccess(final LoginToken token) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(new VerifyResult(token.getOpToken(), token.getToken(), token.getOperator()));
                        }
                    });
                }

                @Override
                public void onFailure(VerifyException e) {
                    fail(callback, e);
                }
            });
        } catch (RuntimeException e) {
            // e.g. a SecurityException reading the SIM serial without READ_PHONE_STATE
            fail(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, e));
        }
    }

    private static void fail(final VerifyCallback callback, final VerifyException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
