/*
 * Implements one-key login through a carrier SDK as a lazily created singleton that uses the
 * context, app id, app key and telephony manager held by its base class. initOperatorSdk sets up
 * the SDK with the client credentials. getAccessToken then decides whether the access code in the
 * shared AccessCodeCache is still usable, checking the SIM serial and the expiry time. If it is
 * not, preGetAccessToken runs the SDK's authorization login and caches the new code. In both cases
 * fetchLoginToken then asks CuccOAuthManager for the login token and passes the result to the
 * caller's callback.
 */
package com.mob.secverify.login.impl;

import android.text.TextUtils;

import com.mob.secverify.core.AccessCodeCache;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.core.LoginCallbackHolder;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.AccessCodeCucc;
import com.mob.secverify.datatype.LoginToken;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.login.BaseOneKeyImpl;
import com.mob.secverify.login.impl.cucc.CuccOAuthManager;
import com.mob.secverify.util.MapFormatter;
import com.mob.secverify.util.SimSerialStore;
import com.sdk.base.api.CallBack;
import com.sdk.base.api.ToolUtils;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;

import java.util.HashMap;

public class CuccOneKeyImpl extends BaseOneKeyImpl {

    /**
     * Created on the first getInstance call and returned by initOperatorSdk for chaining.
     */
    private static CuccOneKeyImpl sInstance;

    /**
     * Whole seconds from setTimeout; preGetAccessToken applies it only when it lies in the range 1
     * to 10.
     */
    private int timeoutSeconds;
    //联通timeout默认10S
    public int loginTimeout = 10;

    private CuccOneKeyImpl() {
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s",
                "CuccOneKeyImpl",
                "CuccOneKeyImpl",
                "Initialize CuccOneKeyImpl.");
    }

    /**
     * 获得CuccOneKeyImpl实例
     */
    public static CuccOneKeyImpl getInstance() {
        // The check outside the lock skips locking once the instance exists, and the check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (CuccOneKeyImpl.class) {
                if (sInstance == null) {
                    sInstance = new CuccOneKeyImpl();
                }
            }
        }

        return sInstance;
    }

    public CuccOneKeyImpl initOperatorSdk(final HashMap params) {
        // 日志中不输出clientSecret
        HashMap logParams = params == null ? null : new HashMap(params);
        if (logParams != null && logParams.containsKey("clientSecret")) {
            logParams.put("clientSecret", "***");
        }
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s",
                "CuccOneKeyImpl",
                "initOperatorSDK",
                "Initialize operator sdk. params: "
                        + (logParams == null ? null : MapFormatter.format(logParams)));
        SDKManager.setUseCache(false);
        SDKManager.init(context, (String) params.get("clientId"),
                (String) params.get("clientSecret"));
        return sInstance;
    }

    /**
     * 设置授权页超时时间
     * 传入毫秒，此处换算成秒
     */
    public void setTimeout(int timeout) {
        // Integer division truncates, so 2500 ms becomes 2 and 999 ms becomes 0, which leaves
        // loginTimeout unchanged.
        this.timeoutSeconds = timeout / 1000;
    }

    /**
     * 调用授权页
     */
    @Override
    public void preGetAccessToken(final InternalCallback<AccessCode> callback) {
        // loginTimeout is never reset, so 15000 ms (15 s, out of range) keeps whatever value was
        // last accepted, or the default of 10.
        if (timeoutSeconds > 0 && timeoutSeconds <= 10) {
            loginTimeout = timeoutSeconds;
        }
        ToolUtils.clearCache(context);
        UiOauthManager.getInstance(context).login(loginTimeout, new CallBack<Object>() {
            @Override
            public void onFailed(int stateCode, int resultCode, String desc) {
                // A failure supplies no object or token, so those are null and only the response
                // text goes into the exception message.
                AccessCodeCucc accessCode = new AccessCodeCucc(stateCode, desc, resultCode,
                        null, null);
                callback.onFailure(new VerifyException(
                        VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR,
                        new Throwable(accessCode.getResp())));
            }

            @Override
            public void onSuccess(int stateCode, String desc, int resultCode, Object obj, String token) {
                AccessCodeCucc accessCode = new AccessCodeCucc(stateCode, desc, resultCode,
                        obj, token);
                // The SDK can report success with a nonzero state code, and that case is also
                // treated as a failure.
                if (stateCode == 0) {
                    callback.onSuccess(accessCode);
                    return;
                }
                callback.onFailure(new VerifyException(
                        VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR,
                        new Throwable(accessCode.getResp())));
            }
        });
    }

    /**
     * 关闭授权页
     */
    public void cancelAuthorize() {
        CuccOAuthManager.getInstance().cancelAuthorize();
    }

    /**
     * 联通一键登录获取token
     * @param callback
     */
    @Override
    public void getAccessToken(InternalCallback<LoginToken> callback) {
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s",
                "CuccOneKeyImpl",
                "getAccessToken",
                "Start getting operator token");
        String simSerial = telephonyManager.getSimSerialNumber();
        // With no SIM serial the cache is dropped. If no serial is stored, the current one is
        // saved and the cache is kept. If the stored serial differs from the current one, the
        // cache is dropped and the new serial is saved. If they match, nothing changes.
        if(TextUtils.isEmpty(simSerial)){
             AccessCodeCache.getInstance().setAccessCode((AccessCode) null);
         }else if(TextUtils.isEmpty(SimSerialStore.getSimSerial())){
             SimSerialStore.saveSimSerial(telephonyManager.getSimSerialNumber());
         }else if(!TextUtils.isEmpty(SimSerialStore.getSimSerial())
                 && !SimSerialStore.getSimSerial().equals(telephonyManager.getSimSerialNumber())){
             AccessCodeCache.getInstance().setAccessCode((AccessCode) null);
             SimSerialStore.saveSimSerial(telephonyManager.getSimSerialNumber());
         }
        final InternalCallback<LoginToken> callback0 = callback;

        AccessCode accessCode = AccessCodeCache.getInstance().getAccessCode();
        // A cached code must have more than 30 s left: with expireAt 100000 and now 75000, 70000
        // is not greater than 75000, so a new code is fetched.
        if (accessCode != null && accessCode.getExpireAt() - 30 * 1000L > System
                .currentTimeMillis()) {
            VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s",
                    "CuccOneKeyImpl",
                    "getAccessToken",
                    "Use cached access token.");
            fetchLoginToken(callback0);
            return;
        }
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s",
                "CuccOneKeyImpl",
                "getAccessToken",
                "No cache, invoke preGetAccessToken firstly.");
        // The code is cached only on success; a failure is passed straight to the caller.
        preGetAccessToken(new InternalCallback<AccessCode>() {
            @Override
            public void onSuccess(AccessCode token) {
                AccessCodeCache.getInstance().setAccessCode(token);
                fetchLoginToken(callback0);
            }

            @Override
            public void onFailure(VerifyException t) {
                callback0.onFailure(t);
            }
        });
    }

    /**
     * 通过token换取此次登录信息
     * @param callback0 我们的回调
     */
    private void fetchLoginToken(final InternalCallback<LoginToken> callback0) {
        // The caller's callback is registered with the shared holder before the token request
        // starts, and the inner callback also forwards each result to it directly.
        LoginCallbackHolder.getInstance().setCallback(callback0);
        CuccOAuthManager.getInstance().getLoginToken(context, 1, appId,
                appKey, new InternalCallback<LoginToken>() {
                    @Override
                    public void onSuccess(LoginToken token) {
                        callback0.onSuccess(token);
                    }

                    @Override
                    public void onFailure(VerifyException t) {
                        callback0.onFailure(t);
                    }
                });
    }

    /**
     * finish授权页
     */
    public void finishAuthorize() {
        CuccOAuthManager.getInstance().finishAuthorize();
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // If the SDK classes or the setDebug method are missing at runtime, the error is swallowed
        // and debug mode is left as it was.
        try {
            SDKManager.setDebug(isDebug);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
        }
    }
}
