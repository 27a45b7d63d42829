/*
 * Declares everything a game calls on the SDK. The expected order is init once from the
 * Application, then onCreate, onResume, onPause and onDestroy or onFinish from the game's
 * activity, with login, pay, role upload and certification in between. Results come back through
 * the callback interfaces passed to these methods or registered with the two login-callback
 * setters.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The SDK's interface to the game; GameConfig implements it (DyApiImpl.getDyApi()).
 */
public interface IDyApi {

    /** SDK初始化，必须在游戏启动时（Application.onCreate）调用 */
    void init(Application application);

    /** 载入SDK时调用（游戏Activity的onCreate） */
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    /** 移除悬浮球 */
    void onDestroy(Activity activity);

    /** 关闭：移除悬浮球并停止防沉迷 */
    void onFinish(Activity activity);

    /** 注册登录，autoLogin为真则尝试自动登录 */
    void login(Activity activity, boolean autoLogin);

    /** 退出账号 */
    void loginOut();

    /** 微信登录 */
    void loginWithWeiXin(Activity activity);

    /** 设置微信参数 */
    void setWeiXin(String appId, String appKey);

    void setLoginCallback(OnLoginCallback callback);

    void setOnLoginCallback(OnLoginCallback callback);

    /** 用户退出界面 */
    void exist(Activity activity, OnExitCallback callback);

    /** 用户开始支付 */
    void pay(Activity activity, DyPayInfo payInfo, OnPayCallback callback);

    /** 上传角色信息 */
    void uploadRoleInfo(Context context, DyRoleInfo info);

    /** 启动实名认证 */
    void showCertificationDialog(Activity activity);

    /** 获取实名认证信息 */
    void getCertificationInfo(Activity activity, OnCertificationCallback callback);

    /** 是否显示悬浮球 */
    void setIsShowFloatBall(boolean show);

    /** 开关SDK防沉迷 */
    void setUseSDKAntiAddiction(boolean use);

    void setScreenOrientation(int orientation);

    int getScreenOrientation();

    void setOAID(Context context, String oaid);

    String getSdkVersion();
}
