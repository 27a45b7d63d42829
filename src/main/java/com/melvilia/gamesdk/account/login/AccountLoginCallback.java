/*
 * Handles the server reply to an account-and-password login request. onSuccess casts the reply to
 * a String and passes it to handleResult. On success, handleResult hides the loading indicator,
 * stores the session and login info and closes the dialog; on failure it records the failure. It
 * then reports the outcome either to the callback given through setLoginCallback or to GameConfig.
 * onError hides the loading indicator and reports the exception, turned into JSON, to GameConfig.
 */
package com.melvilia.gamesdk.account.login;

import android.app.Dialog;
import android.content.Context;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.control.GameConfig;
import com.melvilia.gamesdk.openapi.OnLoginCallback;

/**
 * 普通账号登录回调
 */
public class AccountLoginCallback extends RequestCallback {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 登录回调
     */
    private OnLoginCallback loginCallback;

    /**
     * 弹窗
     */
    private Dialog dialog;

    /**
     * Plain password handed to UserSession.saveLoginResult together with the reply when the login
     * succeeds.
     */
    private String password;

    /**
     * 登录类型
     */
    private String loginType;

    /**
     * @param context   上下文
     * @param loginType 登录类型
     * @param dialog    弹窗
     */
    public AccountLoginCallback(Context context, String password, String loginType, Dialog dialog) {
        this.context = context;
        this.password = password;
        this.loginType = loginType;
        this.dialog = dialog;
    }

    public void setLoginCallback(OnLoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * 处理登录结果
     *
     * @param result 登录结果：Json数据
     */
    public void handleResult(String result) {
        LoadingUtils.dismissLoading();
        if (JsonUtils.isSuccess(result)) {
            // The session is filled first because the next line saves login info read back from
            // UserSession.
            UserSession.getInstance().saveLoginResult(result, password, loginType);
            UserInfoStore.getInstance(context).saveLoginInfo(UserSession.getInstance());
            PrefsUtils.putBoolean(context, "is_auto_login_success", true);
            ToastUtils.showToast(JsonUtils.getErrorMessage(result));
            DialogUtils.dismissDialog(context, dialog);
        } else {
            PrefsUtils.putBoolean(context, "is_auto_login_success", false);
            ToastUtils.showToast(JsonUtils.formatError(result));
        }
        // A failed result always goes to GameConfig; a success goes to loginCallback only when one
        // was set, and otherwise also to GameConfig.
        if (loginCallback != null && JsonUtils.isSuccess(result)) {
            loginCallback.onLoginSuccess(result);
        } else {
            GameConfig.getInstance().dispatchLoginResult(result);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingUtils.dismissLoading();
        ToastUtils.showToast(HttpExceptionUtils.getExMessageWithCode(ex));
        GameConfig.getInstance().dispatchLoginResult(HttpExceptionUtils.exceptionToJson(ex));
    }

    @Override
    public void onSuccess(Object result) {
        // Requires the reply to be a String; any other type throws ClassCastException here.
        handleResult((String) result);
    }
}
