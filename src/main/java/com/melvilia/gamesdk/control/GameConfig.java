/*
 * Acts as the single entry point the game calls into: one shared instance holds the game Activity,
 * the login and pay callbacks, the WeChat credentials and several feature switches, and routes
 * each public call to account, payment, risk-control and dialog helpers. init is meant to run from
 * the Application first. onCreate then stores the game Activity, which later dialogs, UI-thread
 * posts and the floating ball depend on. login or pay follow after that. The login outcomes
 * produced here all converge on dispatchLoginResult, which reports to the game's OnLoginCallback
 * and then starts follow-up work: the recommend popup, anti-addiction polling and the floating
 * ball. Payment first asks the server which flow to use, and results return to the game through
 * notifyPayCallback.
 */
package com.melvilia.gamesdk.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.bun.miitmdid.core.JLibrary;
import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.dyid.sdk.openapi.OnRiskCallback;
import com.melvilia.gamesdk.api.MemberApi;
import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.register.dialog.RealNameVerifyDialog;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.config.AppKeys;
import com.melvilia.gamesdk.database.UserInfoStore;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.report.DeviceInfoUploader;
import com.melvilia.gamesdk.user.UserInfo;
import com.melvilia.gamesdk.util.AutoLoginManager;
import com.melvilia.gamesdk.util.ChannelReader;
import com.melvilia.gamesdk.util.CrashHandler;
import com.melvilia.gamesdk.util.DensityUtils;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.util.DialogUtils;
import com.melvilia.gamesdk.util.GlobalConfigManager;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingUtils;
import com.melvilia.gamesdk.common.util.OaidHelper;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.StorageUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.login.MobLoginHelper;
import com.melvilia.gamesdk.screen.ApplicationHolder;
import com.melvilia.gamesdk.wxauth.WxAuthManager;
import com.melvilia.gamesdk.common.view.RecommendDialog;
import com.melvilia.gamesdk.common.view.floatwindow.FloatWindow;
import com.melvilia.gamesdk.panel.FloatingPanelDialog;
import com.melvilia.gamesdk.panel.StatisticsLoader;
import com.melvilia.gamesdk.indulge.IndulgeManager;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.p.PA;
import com.melvilia.gamesdk.pay.PB;
import com.melvilia.gamesdk.pay.api.PayApi;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IDyApi with all state on the one instance from getInstance, so every caller shares
 * the same Activity, callbacks and flags.
 */
public final class GameConfig implements IDyApi {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GameConfig instance;

    /**
     * Game Activity stored by onCreate. It owns the dialogs, is the UI-thread target for login and
     * pay callbacks, and hosts the floating ball. While it is null, those callbacks run directly
     * on the caller's thread.
     */
    private Activity activity;
    /**
     * Most recently created Activity in the process, updated only from onActivityCreated in the
     * callbacks registered by init, and never cleared when that Activity is destroyed.
     */
    private Activity currentActivity;
    private String token;
    /**
     * Last value given to setScreenOrientation, 0 until that method is first called.
     */
    private int screenOrientation;

    // 单例
    private GameConfig() {

    }

    /**
     * Lazily creates the shared instance; every other entry point reaches its state through this
     * method.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    /**
     * Posts message 1 with a one-second delay so the handler builds and shows the floating ball;
     * nothing is posted when no user is logged in. The parameter is not read, because the handler
     * uses the stored activity field.
     */
    private void scheduleFloatBall(Activity activity) {
        if (UserSession.getInstance().isLoggedIn()) {
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    /**
     * 秘钥
     */
    private String weiXinAppId = "";
    /**
     * Both stay empty until setWeiXin accepts a non-empty pair; loginWithWeiXin refuses to start
     * while either one is empty.
     */
    private String weiXinAppKey = "";

    /**
     * Receives login success, failure and logout events; set by either setLoginCallback or
     * setOnLoginCallback, and the later call wins.
     */
    private OnLoginCallback loginCallback;

    private boolean fullScreen;
    /**
     * When true, a successful login by a user who is not a certified adult starts IndulgeManager
     * polling; setUseSDKAntiAddiction can turn it off.
     */
    private boolean antiAddictionEnabled = true;

    /**
     * Gates the floating ball after a login result; the WeChat branch of login sets it to false
     * before starting.
     */
    private boolean floatBallShown = true;

    /**
     * Set by pay before each payment, so only the callback from the latest pay call is notified.
     */
    private OnPayCallback payCallback;

    // 非游戏内退出登录时会重新弹出登录框
    private boolean weiXinLoginInProgress = false;


    // 微信登录回调上报
    private void loginWithWeiXinUser(UserInfo userInfo) {
        // Exchanges the WeChat user returned by WxAuthManager for an SDK account on the server;
        // the loading spinner shown by loginWithWeiXin is dismissed on every outcome here.
        new MemberApi().registerWechat(userInfo, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onResponse((String) data);
            }

            @Override
            public void onError(Throwable e, boolean b) {
                LoadingUtils.dismissLoading();
                DialogUtils.showTwoButtonDialog(activity, HttpExceptionUtils.getExMessageWithCode(e), "我知道了", null, null, null);
                // A network failure is converted to a JSON error string so handleLoginResult
                // reports it as a failed login with the exception's code and message.
                getInstance().dispatchLoginResult(HttpExceptionUtils.exceptionToJson(e));
            }

            public void onResponse(String data) {
                LoadingUtils.dismissLoading();
                if (JsonUtils.isSuccess(data)) {
                    // The session is saved before dispatching because handleLoginResult builds the
                    // game's success payload from UserSession; dispatching first would report the
                    // previous user's fields.
                    UserSession.getInstance().saveLoginResult(data, "", "2");
                    ToastUtils.showToast(JsonUtils.getErrorMessage(data));
                } else {
                    DialogUtils.showTwoButtonDialog(activity, JsonUtils.formatError(data), "我知道了", null, null, null);
                }
                // Dispatched on both branches, so the game hears about server-side rejections as
                // well as successes.
                dispatchLoginResult(data);
            }
        });
    }


    /**
     * Only hides the existing window (unlike removeFloatBall, which destroys it); it runs on the
     * UI thread and any exception is printed and swallowed.
     */
    private void hideFloatBall(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FloatWindow.get() != null) {
                        FloatWindow.get().hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Built with Handler(Callback), so it runs on the Looper of the thread that created the
     * singleton. Message 1 builds the floating ball, and the same handler also delays the
     * recommend popup via postDelayed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Skipped when onCreate has not stored an Activity or that Activity is finishing,
                // because the window and its inflater need a live Activity.
                if (activity != null && !activity.isFinishing()) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LayoutInflater inflater = activity.getLayoutInflater();
                                // The layout and the red-dot view are looked up by resource name
                                // at runtime through ResourceUtils, not through generated R
                                // constants.
                                int layoutId = ResourceUtils.getLayoutRes(activity, "dy_floating_icon_layout");
                                View viewImage = inflater.inflate(layoutId, null);

                                int viewId = ResourceUtils.getIdRes(activity, "red_tv");
                                // Final so the statistics callback below can toggle the badge
                                // after the window is already shown.
                                final TextView redTv = viewImage.findViewById(viewId);

                                // A new window is built on each message, so any caller that
                                // reschedules the ball should remove the old one first, as
                                // setScreenOrientation does.
                                FloatWindow
                                        .with(activity)
                                        .setView(viewImage)
                                        .setWidth(DensityUtils.dpToPx(45.0f))                               //设置悬浮控件宽高
                                        .setHeight(DensityUtils.dpToPx(45.0f))
                                        .setX(0, 0.2f)                                  //设置控件初始位置
                                        .setY(1, 0.3f)
                                        .setMoveType(3, 0, 0)
                                        .setMoveStyle(500, new BounceInterpolator())
                                        .setDesktopShow(true)                        //桌面显示
                                        .build()
                                        .show(activity);

                                viewImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Login state is checked at tap time: a logged-in user
                                        // gets the floating panel, while a user who has since
                                        // logged out gets the account login dialog.
                                        if (UserSession.getInstance().isLoggedIn()) {
                                            FloatingPanelDialog.showPanel(1);
                                        } else {
                                            AccountLoginDialog.show(activity);
                                        }
                                    }
                                });

                                StatisticsLoader statisticsLoader = new StatisticsLoader();
                                // Drives the red badge from an unread-style count: a count of 3
                                // makes it visible, while 0 or any negative value hides it.
                                statisticsLoader.fetchStatistics(new StatisticsLoader.StatisticsCallback() {
                                    @Override
                                    public void onCountLoaded(int count) {
                                        try {
                                            if (count > 0) {
                                                redTv.setVisibility(View.VISIBLE);
                                            } else {
                                                redTv.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns false for every message, including message 1.
            return false;
        }
    });

    /**
     * Destroys the window when one exists and an Activity is stored. Otherwise it drops a
     * still-pending message 1, so a ball scheduled within the last second never appears.
     */
    private void removeFloatBall() {
        try {
            if (FloatWindow.get() != null && activity != null) {
                FloatWindow.destroy();
            } else {
                //移除消息
                handler.removeMessages(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * String form of the last role map that was processed, used by uploadRoleInfo to skip
     * identical uploads; it starts as null, so the first logged-in upload always goes out.
     */
    private String lastRoleInfo;

    // 快速注册的登录结果：注册成功后暂存，实名认证完成或跳过后再交给游戏
    private String userData;

    /**
     * Holds a login result string for later delivery; this class only stores and returns it.
     */
    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getUserData() {
        return userData;
    }

    /**
     * Same path as any other login result: UI-thread hop, then handleLoginResult.
     */
    public void dispatchUserData(String loginResult) {
        dispatchLoginResult(loginResult);
    }


    // 开始支付
    public void startPay(final Activity activity, final DyPayInfo payInfo) {
        // The loading dialog stays up until the pay-type request answers; every branch below
        // dismisses it before handing off.
        LoadingUtils.showLoading(activity, "正在加载多游安全支付");
        PayApi payApi = new PayApi();
        // The server decides the payment flow per request, so no choice is cached between
        // payments.
        payApi.fetchPayTypes(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onResponse((String) data);
            }

            @Override
            public void onError(Throwable e, boolean b) {
                LoadingUtils.dismissLoading();
                // A network failure falls back to PB, so the game is never left without a payment
                // flow because of this lookup.
                PB.startPay(activity, payInfo);
            }

            protected void onResponse(String response) {
                LoadingUtils.dismissLoading();
                if (JsonUtils.isSuccess(response)) {
                    JSONObject dataObject = JsonUtils.getDataObject(response);
                    // optInt returns 0 when pay_type is missing or not numeric. A value of 1 goes
                    // to PA; 0, 2 or anything else goes to PB.
                    int payType = dataObject.optInt("pay_type");
                    if (payType == 1) {
                        PA.startPay(activity, payInfo);
                    } else {
                        PB.startPay(activity, payInfo);
                    }
                } else {
                    PB.startPay(activity, payInfo);
                }
            }
        });
    }

    // 设置支付回调
    public void setPayCallback(OnPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * Builds the same {code, message} JSON shape the game receives for other pay results, with
     * code "-1", then notifies and toasts.
     */
    public void cancelPay(PAY_TYPE payType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "-1");
            jsonObject.put("message", "支付取消");

            getInstance().notifyPayCallback(payType, jsonObject.toString());

            ToastUtils.showToast("支付取消");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hops to the stored Activity's UI thread when there is one, so the game's callback can touch
     * views. The callback is read at run time, so a later setPayCallback before the post executes
     * changes who is notified.
     */
    public void notifyPayCallback(final PAY_TYPE payType, final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (payCallback != null) {
                        payCallback.onPayCallback(payType, message);
                    }
                }
            });
        } else {
            if (payCallback != null) {
                payCallback.onPayCallback(payType, message);
            }
        }
    }


    // 退出登录
    public void handleLogout(String message) {
        // Steps run in this order: stop anti-addiction polling, hide the ball, clear the session
        // and the auto-login flag, clear the WeChat login cache, reopen login, then tell the game.
        IndulgeManager.getInstance().stopPolling();

        hideFloatBall(activity);

        UserSession.getInstance().logout();

        // Clearing this flag keeps a later auto-login attempt from treating the previous session
        // as still valid.
        PrefsUtils.putBoolean(activity, "is_auto_login_success", false);

        WxAuthManager.getInstance().clearLoginCache(activity);

        // During a WeChat login the account dialog is not reopened, since that flow handles login
        // itself.
        if (!weiXinLoginInProgress) {
            AccountLoginDialog.show(activity);
        }

        if (loginCallback != null) {
            // loginOut passes null here, so the game may receive a null message.
            loginCallback.onLogOut(message);
        }
    }


    // 取消登录
    public void cancelLogin() {
        // Reports cancellation as a failed login with code "-1" through the normal dispatch path,
        // so the game's onLoginFailed fires.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "-1");
            jsonObject.put("message", "登录取消");

            getInstance().dispatchLoginResult(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 处理登录结果
    public void dispatchLoginResult(final String result) {
        // Moves to the stored Activity's UI thread when possible so the game callback and any
        // dialogs run there; without an Activity it runs on the caller's thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLoginResult(result);
                }
            });
        } else {
            handleLoginResult(result);
        }
    }

    // 处理登录结果
    public void handleLoginResult(String result) {
        // On success it reads the user's details from UserSession rather than from the result
        // string, so the session must be saved before this runs.
        try {
            if (JsonUtils.isSuccess(result)) {
                JSONObject jsonObject = new JSONObject();
                // Username and mobile are passed through maskPhoneMiddle before reaching the game;
                // userId, isCert and age are passed as stored.
                String userName = DeviceUtils.maskPhoneMiddle(UserSession.getInstance().getUsername());
                String mobile = DeviceUtils.maskPhoneMiddle(UserSession.getInstance().getMobile());
                jsonObject.put("userId", UserSession.getInstance().getUserId());
                jsonObject.put("username", userName);
                jsonObject.put("mobile", mobile);
                jsonObject.put("isCert", UserSession.getInstance().getCertif());
                jsonObject.put("age", UserSession.getInstance().getAge());
                if (loginCallback != null) {
                    loginCallback.onLoginSuccess(jsonObject.toString());
                }

                // The popup is requested two seconds later through the handler, independent of
                // whether the game set a callback.
                showRecommendDialog();

                // Polling starts only when an Activity exists, anti-addiction is enabled and the
                // user is not a certified adult.
                if (activity != null && antiAddictionEnabled) {
                    if (!UserSession.getInstance().isCertifiedAdult()) {
                        IndulgeManager.getInstance().startPolling(activity);
                    }
                }
            } else {
                // Failure results are split into the code and message fields that onLoginFailed
                // expects.
                String code = JsonUtils.getErrorCode(result);
                String message = JsonUtils.getErrorMessage(result);
                if (loginCallback != null) {
                    loginCallback.onLoginFailed(code, message);
                }
            }
            // Runs after both success and failure, but scheduleFloatBall itself posts nothing
            // unless the session is logged in.
            if (floatBallShown) {
                scheduleFloatBall(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loginCallback != null) {
                // Any exception while building or delivering the result is reported as code "-2"
                // with the exception's message.
                loginCallback.onLoginFailed("-2", e.getMessage());
            }
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * Best effort: request errors are ignored, and an empty poster_url shows nothing.
     */
    public void showRecommendDialog() {

        // 延时2秒后请求推荐弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MemberApi memberApi = new MemberApi();
                memberApi.fetchPopupRecommend(new RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onResponse((String) data);
                    }

                    @Override
                    public void onError(Throwable e, boolean b) {

                    }

                    protected void onResponse(String response) {
                        try {
                            if (JsonUtils.isSuccess(response)) {
                                JSONObject dataObject = JsonUtils.getDataObject(response);
                                String posterUrl = dataObject.optString("poster_url");
                                String jumpUrl = dataObject.optString("jump_url");

                                if (!TextUtils.isEmpty(posterUrl)) {
                                    RecommendDialog recommendDialog = new RecommendDialog(activity, posterUrl, jumpUrl);
                                    // replaceDialog is used rather than a plain show, so the
                                    // poster goes through DialogUtils' own handling for the
                                    // current Activity.
                                    DialogUtils.replaceDialog(activity, recommendDialog);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }, 2000);
    }


    /**
     * SDK初始化，必须在游戏启动时调用
     */
    @Override
    public void init(final Application application) {
        // The order matters. The crash handler and the Application holder come first so later
        // steps can use them, and the network layer and database directory are set up before
        // anything issues requests.
        CrashHandler.getInstance().register();

        // 全局存放上下文
        ApplicationHolder.setApplication(application);

        // 网络请求初始化
        Request.init(application);

        ChannelReader.getChannel(application);

        // 初始化数据库路径
        StorageUtils.initDbDir(application);

        // 初始化风控
        DyIdApi.getApi().init(application, "YOUR_DYID_APP_ID", "YOUR_DYID_APP_SECRET");
        // Only onActivityCreated does work, keeping currentActivity pointing at the newest
        // Activity; the other callbacks are empty.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });

        try {
            // OAID is fetched only on Android 10 (API 29) and above; any failure during setup is
            // printed and swallowed so init still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                JLibrary.InitEntry(application);

                OaidHelper oaidHelper = new OaidHelper(new OaidHelper.OaidCallback() {
                    @Override
                    public void onOaid(String oaid) {
                        Log.i("json", "oaid = " + oaid);
                        // The OAID arrives asynchronously and is saved to prefs, given to DyMobApi
                        // through setOAID, and given to the risk SDK.
                        setOAID(application, oaid);
                        DyIdApi.getApi().setOAID(application, oaid);
                    }
                });
                Log.i("json", "oaid = 获取OAID");
                oaidHelper.fetchOaid(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getWeiXinAppId() {
        return weiXinAppId;
    }

    public String getWeiXinAppKey() {
        return weiXinAppKey;
    }

    public String getToken() {
        return token;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isAntiAddictionEnabled() {
        return antiAddictionEnabled;
    }

    @Override
    public int getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * 移除悬浮球
     *
     * @param activity 执行此接口的Activity
     */
    @Override
    public void onDestroy(Activity activity) {
        // Destroys the floating ball; other SDK state is kept.
        removeFloatBall();
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    /**
     * 关闭
     *
     * @param activity 执行此接口的Activity
     */
    @Override
    public void onFinish(Activity activity) {
        // Like onDestroy, but also stops anti-addiction polling.
        removeFloatBall();
        IndulgeManager.getInstance().stopPolling();
    }

    /**
     * 用户退出界面
     *
     * @param activity 执行此接口的Activity
     * @param callback 退出回调，确定退出为true，取消为false
     */
    @Override
    public void exist(final Activity activity, final OnExitCallback callback) {
        // Only asks the player; the process is not ended here. On confirm it removes the ball,
        // clears the shared HTTP headers and reports true, so the game can then call exitGame.
        // Cancel reports false.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showTwoButtonDialog(activity, "是否退出游戏", "退出游戏", "再玩一会", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFloatBall();
                        HttpHeaderUtils.clear();
                        if (callback != null) {
                            callback.onExitCallback(true);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onExitCallback(false);
                        }
                    }
                });
            }
        });
    }

    // 结束当前Activity并退出进程
    public void exitGame() {
        // Finishes the stored Activity if there is one, then ends the process with status 0.
        if (activity != null) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * 方向改变
     *
     * @param orientation 屏幕方向 SCREEN_ORIENTATION_PORTRAIT 竖屏 SCREEN_ORIENTATION_LANDSCAPE
     *          横屏
     */
    @Override
    public void setScreenOrientation(int orientation) {
        // The ball is destroyed and rescheduled one second later so it is rebuilt for the new
        // layout. Unlike handleLoginResult, this path does not consult floatBallShown.
        removeFloatBall();
        scheduleFloatBall(activity);
        screenOrientation = orientation;
    }

    /**
     * 载入SDK时调用
     *
     * @param gameActivity 执行此接口的Activity
     */
    @Override
    public void onCreate(Activity gameActivity) {
        // Must run before login or pay so dialogs, callbacks and the floating ball have an
        // Activity to use.
        activity = gameActivity;
        // The charging state is stored as a shared header value, so later requests carry it.
        HttpHeaderUtils.putValue("charge", "" + DeviceUtils.getChargingState(activity));

        DeviceInfoUploader uploader = new DeviceInfoUploader();
        uploader.uploadDeviceInfo();

        GlobalConfigManager.getInstance().fetchGlobalConfig();

        // 是否全屏
        try {
            int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            int fullscreenBits = activity.getWindow().getAttributes().flags & fullscreenFlag;
            // Masking with FLAG_FULLSCREEN leaves either 0 or the flag itself, so the comparison is
            // true exactly when the window has the fullscreen flag. If reading the window throws,
            // fullScreen keeps its previous value, which is false on first use.
            fullScreen = (fullscreenBits == fullscreenFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 风控
        DyIdApi.getApi().setMediaId(ChannelReader.getChannel(activity));
        // The risk check is tagged with the channel read from the Activity; its result is only
        // logged.
        DyIdApi.getApi().checkRisk(new OnRiskCallback() {
            @Override
            public void onRiskCallback(int code, int riskCode) {
                Log.i("dysdk", "riskCode = " + riskCode);
            }
        });

        MobLoginHelper.initSdk(activity);

        DyMobApi.init(activity);
    }

    /**
     * 注册登录 如果autoLogin为真则进行自动登录否则提示注册登录
     *
     * @param loginActivity 执行此接口的Activity
     * @param autoLogin     自动登录
     */
    @Override
    public void login(final Activity loginActivity, final boolean autoLogin) {
        // Checks run in this order: app id, app secret, WeChat meta-data. A missing app id or
        // secret only shows a toast, and no login callback fires.
        loginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because every branch may show a toast, a dialog or a
                // WeChat login.
                String sdkAppId = DeviceUtils.getAppId();
                if (TextUtils.isEmpty(sdkAppId)) {
                    ToastUtils.showToast("appId 不存在");
                } else {
                    if (!TextUtils.isEmpty(DeviceUtils.getAppSecret())) {
                        String appId = DeviceUtils.getMetaData(loginActivity, AppKeys.weixinAppId);
                        String appKey = DeviceUtils.getMetaData(loginActivity, AppKeys.weixinAppKey);
                        // A WeChat app id in the manifest meta-data switches the whole login to
                        // WeChat. If the key is empty, setWeiXin stores nothing and
                        // loginWithWeiXin stops with a toast unless credentials were set earlier.
                        if (!TextUtils.isEmpty(appId)) {
                            setWeiXin(appId, appKey);

                            // WeChat logins therefore never schedule the floating ball from
                            // handleLoginResult.
                            setIsShowFloatBall(false);
                            loginWithWeiXin(loginActivity);
                        } else {
                            // Reset so a later logout reopens the account dialog.
                            weiXinLoginInProgress = false;

                            AutoLoginManager autoLoginManager = new AutoLoginManager();
                            // Auto login needs both the game's request and AutoLoginManager's
                            // approval; otherwise stored users are migrated before the account
                            // dialog opens.
                            if (autoLogin && autoLoginManager.canAutoLogin(loginActivity)) {
                                autoLoginManager.startAutoLogin(loginActivity);
                            } else {
                                UserInfoStore.getInstance(loginActivity).migrateUsers();
                                AccountLoginDialog.show(loginActivity);
                            }
                        }
                    } else {
                        ToastUtils.showToast("appKey 不存在");
                    }
                }
            }
        });
    }

    /**
     * 退出账号
     */
    @Override
    public void loginOut() {
        // Logs out with a null message, which reaches the game's onLogOut unchanged.
        getInstance().handleLogout(null);
    }

    /**
     * 微信登录
     */
    @Override
    public void loginWithWeiXin(final Activity activity) {
        // Validates the stored credentials, not the ones in the manifest, so setWeiXin must have
        // succeeded first.
        if (TextUtils.isEmpty(weiXinAppId)) {
            ToastUtils.showToast("微信appId为空");
            return;
        }
        if (TextUtils.isEmpty(weiXinAppKey)) {
            ToastUtils.showToast("微信appKey为空");
            return;
        }

        // Set before the request so a logout during this flow does not reopen the account dialog.
        weiXinLoginInProgress = true;

        LoadingUtils.showLoading(activity, "正在登录");
        WxAuthManager.getInstance().login(activity, new WxAuthManager.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                loginWithWeiXinUser(userInfo);
            }

            @Override
            public void onError(int errorCode, String error) {
                LoadingUtils.dismissLoading();
                try {
                    // Error code and text are joined for the dialog: code -4 with text "denied"
                    // shows "(-4)denied". The game receives them separately as code and message.
                    String message = String.format("(%d)%s", errorCode, error);
                    DialogUtils.showTwoButtonDialog(activity, message, "我知道了", null, null, null);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", errorCode);
                    jsonObject.put("message", error);
                    getInstance().dispatchLoginResult(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否显示悬浮球，启动后默认悬浮球展示，可根据游戏需求自定义(true 显示，false 不显示)
     *
     * @param show 是否显示浮标
     */
    @Override
    public void setIsShowFloatBall(boolean show) {
        // Read only after a login result; it does not show or hide a ball that already exists.
        floatBallShown = show;
    }

    /**
     * 登录回调
     *
     * @param callback 登录回调接口
     */
    @Override
    public void setLoginCallback(OnLoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    public void setOAID(Context context, String oaid) {
        // Stored under the "oaid" pref key and passed to DyMobApi.
        PrefsUtils.putString(context, "oaid", oaid);
        DyMobApi.setOAID(context, oaid);
    }

    /**
     * 登录回调
     *
     * @param callback 登录回调接口
     */
    @Override
    public void setOnLoginCallback(OnLoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * 设置微信参数
     *
     * @param appId  微信的appID
     * @param appKey 微信的secret
     */
    @Override
    public void setWeiXin(String appId, String appKey) {
        // Both values must be non-empty; if either is empty, a toast is shown and neither field
        // changes, so a valid earlier pair is kept.
        if (TextUtils.isEmpty(appId)) {
            ToastUtils.showToast("微信appId为空");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            ToastUtils.showToast("微信appKey为空");
            return;
        }
        weiXinAppId = appId;
        weiXinAppKey = appKey;
    }

    /**
     * 启动实名认证
     */
    @Override
    public void showCertificationDialog(Activity activity) {
        // Mode 1 is passed to the verify dialog; without a logged-in user only a toast is shown.
        if (UserSession.getInstance().isLoggedIn()) {
            RealNameVerifyDialog.showRealNameVerify(activity, 1);
        } else {
            ToastUtils.showToast("请先登录");
        }
    }

    /**
     * 用户开始支付
     *
     * @param payActivity 执行此接口的Activity
     * @param payInfo     支付信息
     * @param callback    支付回调接口
     */
    @Override
    public void pay(final Activity payActivity, final DyPayInfo payInfo, final OnPayCallback callback) {
        // The callback is stored before the payment starts, so any result, including a cancel,
        // reaches this caller.
        payActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPayCallback(callback);

                startPay(payActivity, payInfo);
            }
        });
    }

    /**
     * 开关防止沉迷
     *
     * @param use true使用SDK自带防沉迷弹窗（默认开启）
     *          false关闭SDK防沉迷弹窗（关闭之后SDK防沉迷策略不生效），请游戏方自行处理相关逻辑
     */
    @Override
    public void setUseSDKAntiAddiction(boolean use) {
        // Only affects logins that finish afterwards; polling that has already started is not
        // stopped here.
        antiAddictionEnabled = use;
    }

    /**
     * 获取实名认证信息
     *
     * @param activity 执行此接口的Activity
     * @param callback 实名认证信息回调
     */
    @Override
    public void getCertificationInfo(Activity activity, final OnCertificationCallback callback) {
        // Without a login the callback fails at once with code "-1" and no request is made.
        if (!UserSession.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onCertificationFailure("-1", "没有登录");
            }
            return;
        }

        MemberApi memberApi = new MemberApi();
        memberApi.refreshMemberInfo(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onResponse((String) data);
            }

            @Override
            public void onError(Throwable e, boolean b) {
                if (callback != null) {
                    callback.onCertificationFailure(HttpExceptionUtils.getExCode(e), HttpExceptionUtils.getExMessage(e));
                }
            }

            protected void onResponse(String response) {
                // With a null callback the response is ignored entirely, so the session's
                // certification and age are not updated either.
                if (callback != null) {
                    if (JsonUtils.isSuccess(response)) {
                        JSONObject dataObject = JsonUtils.getDataObject(response);
                        int certif = dataObject.optInt("certif");
                        int age = dataObject.optInt("age");

                        // The session is refreshed before the game is told, so later reads from
                        // UserSession match the values it receives.
                        UserSession.getInstance().setCertif(certif);
                        UserSession.getInstance().setAge(age);
                        callback.onCertificationSuccess(certif, age);
                    } else {
                        callback.onCertificationFailure(JsonUtils.getErrorCode(response), JsonUtils.getErrorMessage(response));
                    }
                }

            }
        });
    }

    @Override
    public String getSdkVersion() {
        return "3.1.3";
    }

    /**
     * 上传角色信息
     *
     * @param context 上下文
     * @param info    角色信息DyRoleInfo
     */
    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo info) {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        // Uploads happen only for a logged-in user; numeric fields are converted to strings by
        // concatenation with "".
        Map<String, String> map = new HashMap<>();
        map.put("userKey", UserSession.getInstance().getUserId());
        map.put("type", info.getType());
        map.put("zoneId", info.getZoneId());
        map.put("zoneName", info.getZoneName());
        map.put("roleId", info.getRoleId());
        map.put("roleName", info.getRoleName());
        map.put("professionId", "" + info.getProfessionId());
        map.put("professionName", "" + info.getProfession());
        map.put("gender", info.getGender());
        map.put("roleLevel", "" + info.getRoleLevel());
        map.put("power", "" + info.getPower());
        map.put("vip", "" + info.getVip());
        map.put("balanceId", "" + info.getBalanceId());
        map.put("balanceName", "" + info.getBalanceName());
        map.put("balanceNum", "" + info.getBalanceNum());
        map.put("turn", "" + info.getTurn());
        map.put("dyUserId", info.getDyUserId());

        // Extra entries are added last, so an extra key such as "roleLevel" replaces the standard
        // value.
        map.putAll(info.getExtraMap());

        // The map's string form is both logged and used as the fingerprint for the change check
        // below.
        String roleInfo = map.toString();
        Log.i("dysdk", "upload role = " + roleInfo);

        // 角色信息未变化时不重复上传
        if (!roleInfo.equals(lastRoleInfo)) {
            MemberApi memberApi = new MemberApi();
            memberApi.uploadRole(map);
        }

        // Updated even when the upload was skipped, so only a change from the previous call
        // triggers the next upload.
        lastRoleInfo = roleInfo;
    }
}
