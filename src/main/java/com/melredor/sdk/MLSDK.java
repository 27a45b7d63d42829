/*
 * The singleton that sits between the game and the channel plugins. The Application hooks forward
 * to a FansApplication that is created with the instance. init binds the game activity and
 * listener, starts the advertising id fetch, restarts the periodic check timer, and creates
 * FansUser and FansPay. Background work reports back through onVerifyResult, onResult, or messages
 * 30, 32 and 33 sent to the handler created in init. Everything reaches the game through
 * runOnMainThread.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.download.MLUpdatePackage;
import com.melredor.sdk.verify.MelreDorToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 聚合 SDK 入口：游戏只和这里打交道；渠道插件（FansApplication、FansUser、FansPay）由这里创建和调用，
 * 所有结果经 MLSDKListener 在主线程交给游戏。
 */
public class MLSDK {
    private static final String TAG = "MLSDK";
    /** 定时检查：初始化后首次延迟与周期（毫秒） */
    private static final long CHECK_DELAY = 10 * 1000;
    /**
     * Together with CHECK_DELAY, this runs the first check 10 000 ms (10 s) after init and then
     * every 300 000 ms (5 min).
     */
    private static final long CHECK_PERIOD = 5 * 60 * 1000;

    private static MLSDK instance;

    /**
     * The activity from the last init. The dialogs and the pay call use it, and the periodic check
     * skips while it is null.
     */
    public Activity context;
    /**
     * Starts as an empty string, not null; postAdvertisingId sends fetched ids to the handler as
     * message 33.
     */
    public String advertisingId = "";
    /**
     * A shared wait dialog that PreVerifyRunnable builds on first use.
     */
    public Dialog loadingDialog;

    private Application application;
    private MLSDKParams sdkParams;
    private MLSDKListener listener;
    private MLActivityCallbackAdapter activityCallback;
    /**
     * Created together with the instance, so the Application hooks work before init has run.
     */
    private final MLApplicationListener applicationListener = new FansApplication();
    private MLUserAdapter user;
    private MLPay pay;
    private Handler handler;
    /**
     * Holds the daemon timer for the periodic check; init replaces it each time.
     */
    private Timer timer;
    /**
     * The last notice and update address already sent, so each one is posted again only when it
     * changes.
     */
    private String lastNotice;
    private String lastUpdateUrl;

    private MLSDK() {
    }

    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    /**
     * Each Application hook records the app, which getSDKParams prefers as its context, and then
     * forwards the event to the channel application listener.
     */
    public void onAppAttachBaseContext(Application app, Context base) {
        application = app;
        applicationListener.onProxyAttachBaseContext(base);
    }

    public void onAppCreate(Application app) {
        application = app;
        applicationListener.onProxyCreate();
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        application = app;
        applicationListener.onProxyConfigurationChanged(newConfig);
    }

    public void init(Activity activity, MLSDKListener sdkListener) {
        context = activity;
        listener = sdkListener;
        // Cleared so that PreVerifyRunnable builds a new dialog bound to this activity.
        loadingDialog = null;
        handler = new MessageHandler(this);
        new Thread(new AdIdFetcher(this)).start();
        // Cancelling the old timer keeps repeated init calls from stacking several checks.
        if (timer != null) {
            timer.cancel();
        }
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(new ScheduledCheckTask(this), CHECK_DELAY, CHECK_PERIOD);
        // The plugins are created last. login, logout, pay and the other user calls dereference
        // them, so they need init to have run first.
        user = new FansUser(activity);
        pay = new FansPay(activity);
    }

    public void login() {
        user.login();
    }

    public void logout() {
        user.logout();
    }

    public void switchLogin() {
        user.switchLogin();
    }

    public void submitExtraData(MLUserExtraData data) {
        user.submitExtraData(data);
    }

    public void exit() {
        user.exit();
    }

    /** 先向聚合服务器下单，下单成功后调起渠道支付 */
    public void pay(MLPayParams params) {
        // The extra order fields start as an empty, mutable map.
        pay.toChannelPayExt(context, params, new HashMap<String, String>());
    }

    /**
     * Each lifecycle call is forwarded only while an adapter is set; otherwise it does nothing.
     */
    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    /** 配置，首次使用时读 Application 的 meta-data */
    public MLSDKParams getSDKParams() {
        // Built once and cached. The Application is preferred because it exists before init, with
        // the activity as the fallback, so one of the two must be set before the first call.
        if (sdkParams == null) {
            Context ctx = application != null ? application : context;
            try {
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                sdkParams = new MLSDKParams(info.metaData);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package record is missing, the params are empty and every getString
                // returns null.
                sdkParams = new MLSDKParams(null);
            }
        }
        return sdkParams;
    }

    public String getCurrChannel() {
        return getSDKParams().getString(MLSDKParams.CHANNEL);
    }

    public MLPay getPayPlugin() {
        return pay;
    }

    public void setActivityCallback(MLActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously. Otherwise it goes to the
        // handler created in init, or, before init, to a new Handler on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (handler != null) {
            handler.post(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The listener is read only when the runnable runs, so a result that arrives while no listener
     * is set is dropped.
     */
    public void onResult(final int code, final String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(code, msg);
                }
            }
        });
    }

    /** 渠道登录成功：到聚合服务器做二次验证 */
    public void onLoginResult(Map<String, String> result) {
        // Returns at once; VerifyTask does the server check, and onVerifyResult handles its
        // outcome.
        new VerifyTask(this).execute(new Map[]{result});
    }

    public void onLogout() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    /** 更新提示（消息 30），确认后下载新包 */
    public void customDialog(int type, final String url) {
        // A dialog cannot be shown on a missing or finishing activity, so the prompt is dropped.
        // The check has already recorded the url, so the same url is not offered again.
        if (context == null || context.isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so the player must choose; the negative button only
        // dismisses it.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("有新版本可以更新，是否现在下载？")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new MLUpdatePackage(context, handler).GoUpdatePackage(url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** 公告（消息 32） */
    public void customDialog(String notice) {
        if (context == null || context.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("公告")
                .setMessage(notice)
                .setPositiveButton("确定", null)
                .show();
    }

    /** 二次验证结果（VerifyTask，主线程） */
    public static void onVerifyResult(MLSDK sdk, MelreDorToken token) {
        // Success needs a non-null token that is marked successful. The user plugin gets the
        // verify JSON before the game is told.
        if (token != null && token.isSuc()) {
            sdk.user.loginResponse(token.getJson());
            final String uid = token.getUserID();
            final String json = token.getJson();
            // The listener is captured here, whereas onResult reads it only when its runnable
            // runs.
            final MLSDKListener gameListener = sdk.listener;
            sdk.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (gameListener != null) {
                        gameListener.onLoginResult(uid, json);
                    }
                }
            });
        } else {
            // Failures reach the game as code 5, with the token's message appended when there is a
            // token.
            sdk.onResult(5, "login verify fail:" + (token == null ? "" : token.getMsg()));
        }
    }

    /** 广告 id 取到后交给主线程（消息 33） */
    public static void postAdvertisingId(MLSDK sdk, String adId) {
        // Needs the handler set by init; the id travels as the object of message 33.
        sdk.handler.obtainMessage(33, adId).sendToTarget();
    }

    /** 定时检查：向聚合服务器要公告（消息 32）或更新地址（消息 30）；每条只提示一次 */
    public static void checkNoticeAndUpdate(MLSDK sdk) {
        // The check is skipped before init, or when there is no network, and then waits for the
        // next period.
        if (sdk.handler == null || sdk.context == null || !MLSDKTools.isNetworkAvailable(sdk.context)) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", sdk.getSDKParams().getString(MLSDKParams.APP_ID));
            params.put("channel", sdk.getCurrChannel());
            // A blocking POST, so this must run off the main thread. A non-zero server code
            // throws, and the catch below only logs it.
            JSONObject data = MLSDKTools.post("sdk/check", params);
            // optString returns an empty string for a missing key, and the isEmpty checks below
            // skip that.
            String notice = data.optString("notice");
            String updateUrl = data.optString("updateUrl");
            // Only the latest value is remembered. For example, notices A, A, B, A post A, B, A,
            // because the second A matches the stored one.
            if (!TextUtils.isEmpty(updateUrl) && !updateUrl.equals(sdk.lastUpdateUrl)) {
                // Recorded before posting, so an update prompt the player declines is not repeated
                // for the same url.
                sdk.lastUpdateUrl = updateUrl;
                sdk.handler.obtainMessage(30, updateUrl).sendToTarget();
            }
            if (!TextUtils.isEmpty(notice) && !notice.equals(sdk.lastNotice)) {
                sdk.lastNotice = notice;
                sdk.handler.obtainMessage(32, notice).sendToTarget();
            }
        } catch (Exception e) {
            Log.e(TAG, "sdk check failed: " + e.getMessage());
        }
    }
}
