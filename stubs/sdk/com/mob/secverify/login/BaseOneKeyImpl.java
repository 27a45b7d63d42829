/*
 * Stand-in for MobTech SecVerify's BaseOneKeyImpl: the base of an operator's one-key login.
 * Gives the operator implementation the app context (from MobSDK.init), its TelephonyManager
 * and the Mob app key/secret (meta-data "Mob-AppKey"/"Mob-AppSecret") as appId/appKey.
 */
package com.mob.secverify.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.LoginToken;

public abstract class BaseOneKeyImpl {

    protected Context context;
    protected TelephonyManager telephonyManager;
    protected String appId;
    protected String appKey;

    protected BaseOneKeyImpl() {
        context = MobSDK.getContext();
        if (context != null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        appId = MobSDK.getAppkey();
        appKey = MobSDK.getAppSecret();
    }

    /** Obtains the operator access code (shows the operator's authorization page). */
    public abstract void preGetAccessToken(InternalCallback<AccessCode> callback);

    /** Obtains the login token, through an access code. */
    public abstract void getAccessToken(InternalCallback<LoginToken> callback);

    public abstract void setDebugMode(boolean isDebug);
}
