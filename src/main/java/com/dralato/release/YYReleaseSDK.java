/*
 * Forwards each call to one BasePlatform, a WuHanMelviLia_Platform fixed when the singleton is
 * built, and turns each platform listener result into an ICallback call. Most methods take the
 * callback as an argument. sdkInit also stores it for levelUpdate, which has no callback
 * parameter, so levelUpdate can report errors only after sdkInit has run. A try block only catches
 * exceptions thrown while the platform call is running. Failures reported later through a listener
 * arrive as listener calls instead.
 */
package com.dralato.release;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.platform.BasePlatform;
import com.dralato.release.platform.WuHanMelviLia_Platform;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

/**
 * 发行层入口：每个调用转给渠道平台（BasePlatform），平台的结果经 ICallback 交回游戏侧。
 * onError 码：1 初始化，2 登录，3 支付，4 创建角色，5 角色信息更新。
 */
public class YYReleaseSDK {
    private static final String TAG = "YYReleaseSDK";
    /**
     * Created on the first getInstance call; after that, every call returns the same object.
     */
    private static YYReleaseSDK instance;

    /**
     * The platform is chosen here, so every method below reaches the same platform object and any
     * state it keeps.
     */
    private final BasePlatform platform = new WuHanMelviLia_Platform();
    private ICallback callback;

    private YYReleaseSDK() {
    }

    public static YYReleaseSDK getInstance() {
        if (instance == null) {
            instance = new YYReleaseSDK();
        }
        return instance;
    }

    public void onAppCreate(Application application) {
        platform.onAppCreate(application);
    }

    public void onAppAttachBaseContext(Context context, Application application) {
        platform.onAppAttachBaseContext(context, application);
    }

    public void onAppConfigurationChanged(Configuration newConfig, Application application) {
        platform.onAppConfigurationChanged(newConfig, application);
    }

    public void onCreate(Activity activity) {
        platform.onCreate(activity);
    }

    public void onSdkStart(Activity activity) {
        platform.onStart(activity);
    }

    public void onRestart(Activity activity) {
        platform.onRestart(activity);
    }

    public void onSdkResume(Activity activity) {
        platform.onResume(activity);
    }

    public void onSdkPause(Activity activity) {
        platform.onPause(activity);
    }

    public void onSdkStop(Activity activity) {
        platform.onStop(activity);
    }

    public void onSdkDestory(Activity activity) {
        platform.onDestory(activity);
    }

    public void onNewIntent(Intent intent) {
        platform.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform.onActivityResult(requestCode, resultCode, data);
    }

    public void sdkInit(Activity activity, final ICallback callback) {
        // Stored before platform.init runs, so a levelUpdate call made during or after init can
        // use it.
        this.callback = callback;
        try {
            platform.init(activity, new InitService.GameInitListener() {
                @Override
                public void initSuccess(boolean isAutoLogin, UserInfoModel userInfo) {
                    // The auto-login flag and the user passed to initSuccess are dropped; the game
                    // only learns that init succeeded.
                    callback.initSuccess();
                }
            }, callback);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so onError
            // always gets a non-null message.
            callback.onError(1, String.valueOf(e.getMessage()));
        }
    }

    public void sdkLogin(Activity activity, final ICallback callback) {
        // There is no try block here, so an exception thrown by platform.login reaches the caller
        // rather than becoming onError code 2.
        platform.login(activity, new LoginService.GameLoginListener() {
            @Override
            public void LoginSuccess(UserInfoModel userInfo) {
                callback.loginSuccess(userInfo);
            }

            @Override
            public void LoginFail(String msg) {
                callback.onError(2, msg);
            }
        });
    }

    public void onSdkLogOut(Activity activity, GameInfo gameInfo, final ICallback callback) {
        // The platform reports only success; a failure produces no ICallback call, and a thrown
        // exception propagates.
        platform.logOut(activity, new LogOutService.GameLogoutListener() {
            @Override
            public void logoutSuccess() {
                callback.logoutSuccess();
            }
        }, gameInfo);
    }

    public void createRole(Activity activity, GameInfo gameInfo, final ICallback callback) {
        try {
            platform.createRole(activity, gameInfo, new CreateRoleService.CreateRoleListener() {
                @Override
                public void onSuccess() {
                    callback.createRoleSuccess();
                }
            });
        } catch (Exception e) {
            callback.onError(4, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 角色升级上报；结果只记日志，失败经 sdkInit 时的回调报 5。
     */
    public void levelUpdate(Activity activity, GameInfo gameInfo) {
        try {
            platform.levelUpdate(activity, gameInfo, new LevelUpdateService.LevelUpdateListener() {
                @Override
                public void LevelUpdateSuccess() {
                    Log.d(TAG, "levelUpdate success");
                }
            });
        } catch (Exception e) {
            // The null check covers a levelUpdate made before sdkInit. In that case the failure is
            // dropped without any report.
            if (callback != null) {
                callback.onError(5, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * 进入游戏时上报角色信息（FansSDK 只在 enterGame 时调用，enterGame 恒为 true）。
     */
    public void setGameInfo(Activity activity, GameInfo gameInfo, boolean enterGame, final ICallback callback) {
        try {
            platform.setGameInfo(activity, gameInfo, new SetGameInfoService.SetGameInfoListener() {
                @Override
                public void onSuccess() {
                    // The login time is whole seconds from the current clock, truncated. For
                    // example, 5999 ms gives "5".
                    callback.setGameInfoSuccess(String.valueOf(System.currentTimeMillis() / 1000));
                }
            });
        } catch (Exception e) {
            callback.onError(5, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 退出：平台弹出确认框，确认后由平台自己结束 Activity 和进程。
     */
    public void onSdkExit(Activity activity, GameInfo gameInfo, final ICallback callback) {
        // No try block: an exception from platform.exit reaches the caller.
        platform.exit(activity, new ExitService.GameExitListener() {
            @Override
            public void exitSuccess() {
                callback.exitSuccess();
            }
        }, gameInfo);
    }

    public void doPay(Activity activity, GameInfo gameInfo, GamePayInfo gamePayInfo, final ICallback callback) {
        try {
            // The game's cpOrderId is passed as the order id, and the server id is taken from
            // gameInfo. A null gameInfo or gamePayInfo therefore throws here and is reported as
            // code 3.
            platform.pay(activity, gamePayInfo, gamePayInfo.getCpOrderId(), gameInfo, gameInfo.getServerId(),
                    new OrderGenerateService.OrderGenerateListener() {
                        @Override
                        public void onSuccess(String orderId) {
                            callback.paySuccess(orderId);
                        }

                        @Override
                        public void onFail(String msg) {
                            // The platform's failure message is passed on unchanged, with the same
                            // code 3 used for thrown exceptions.
                            callback.onError(3, msg);
                        }
                    });
        } catch (Exception e) {
            callback.onError(3, String.valueOf(e.getMessage()));
        }
    }
}
