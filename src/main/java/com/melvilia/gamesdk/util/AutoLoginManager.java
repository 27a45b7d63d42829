/*
 * Shows a welcome dialog for the last stored account and, after a 700 ms delay, logs that account
 * in again with its stored password unless the player taps the switch view first. A Handler
 * schedules the login runnable. The click listener and the runnable share autoLoginActive,
 * loginRunnable, requestHandle and dialog, so a tap can cancel only before the runnable starts. On
 * success the result is saved to UserSession, UserInfoStore and preferences, and a success dialog
 * stays up for 500 ms before the raw response goes to GameConfig.dispatchLoginResult. Every
 * failure records false for is_auto_login_success, the flag that canAutoLogin reads, and still
 * dispatches a result.
 */
package com.melvilia.gamesdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import org.xutils.common.Callback;
import com.melvilia.gamesdk.account.Account;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.control.GameConfig;

/**
 * 自动登录
 */
public class AutoLoginManager {

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds this
     * manager, and both delayed runnables run on that thread.
     */
    private Handler handler = new Handler();

    private Runnable loginRunnable;

    private Callback.Cancelable requestHandle;

    /**
     * True from startAutoLogin until the login runnable starts; after that the switch click does
     * nothing.
     */
    private boolean autoLoginActive = true;

    private Dialog dialog;

    public void startAutoLogin(final Context context) {
        // Reset on every call so that a reused manager accepts the switch click again.
        autoLoginActive = true;
        // The same account supplies both the name shown now and the credentials sent later.
        final Account account = UserInfoStore.getInstance(context).getLastUser();
        dialog = DialogUtils.showAutoLoginDialog(context, "欢迎您," + account.getUsername(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch action: close the dialog, drop the pending login, then hand control to
                // GameConfig.handleLogout with null.
                if (autoLoginActive) {
                    dialog.dismiss();
                    if (loginRunnable != null) {
                        handler.removeCallbacks(loginRunnable);
                    }
                    if (requestHandle != null) {
                        requestHandle.cancel();
                    }
                    GameConfig.getInstance().handleLogout(null);
                }
            }
        });
        // Clears autoLoginActive before sending, so a tap that arrives after the request is out is
        // ignored.
        loginRunnable = new Runnable() {
            @Override
            public void run() {
                autoLoginActive = false;
                MemberApi memberApi = new MemberApi();
                requestHandle = memberApi.loginByAccount(account.getUsername(), account.getPassword(), new RequestCallback() {
                    public void handleResponse(final String result) {
                        if (context == null) {
                            return;
                        }
                        DialogUtils.dismissDialog(context, dialog);
                        if (JsonUtils.isSuccess(result)) {
                            // The stored password is passed to the session together with the
                            // response, and the session is then persisted through UserInfoStore.
                            UserSession.getInstance().saveLoginResult(result, account.getPassword(), "2");
                            UserInfoStore.getInstance(context).saveLoginInfo(UserSession.getInstance());
                            // Set to true only here; every failure path writes false, so
                            // canAutoLogin allows the next auto-login only after a successful one.
                            PrefsUtils.putBoolean(context, "is_auto_login_success", true);
                            final Dialog resultDialog = DialogUtils.showLoginSuccessDialog(context, "Hi，<font color='#31d6f7'>" + account.getUsername() + "</font> 欢迎回来！");
                            // The 500 ms delay keeps the success dialog visible before it is
                            // closed and the result is dispatched.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.dismissDialog(context, resultDialog);
                                    // 返回登录结果
                                    GameConfig.getInstance().dispatchLoginResult(result);
                                }
                            }, 500);
                        } else {
                            // A server error is toasted as "(code)message" and is still
                            // dispatched, so the caller always receives a result.
                            PrefsUtils.putBoolean(context, "is_auto_login_success", false);
                            ToastUtils.showToast(JsonUtils.formatError(result));
                            // 返回登录结果
                            GameConfig.getInstance().dispatchLoginResult(result);
                        }
                    }
                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        // For a transport failure, HttpExceptionUtils.exceptionToJson turns the
                        // exception into a string, so the dispatch receives the same kind of value
                        // as the other paths.
                        PrefsUtils.putBoolean(context, "is_auto_login_success", false);
                        DialogUtils.dismissDialog(context, dialog);
                        // 返回登录结果
                        GameConfig.getInstance().dispatchLoginResult(HttpExceptionUtils.exceptionToJson(e));
                    }
                    @Override
                    public void onSuccess(Object response) {
                        // Casts the response to String; handleResponse is a plain method of this
                        // anonymous class, not an override.
                        handleResponse((String) response);
                    }
                });
            }
        };
        // The 700 ms delay is the only window in which the switch tap can stop the login.
        handler.postDelayed(loginRunnable, 700);
    }

    /**
     * True only when a last user exists and the stored flag is true; an absent flag defaults to
     * false, so a fresh install returns false.
     */
    public boolean canAutoLogin(Context context) {
        Account lastUser = UserInfoStore.getInstance(context).getLastUser();
        boolean autoLogin = PrefsUtils.getBoolean(context, "is_auto_login_success", false);
        return lastUser != null && autoLogin;
    }

}
