/*
 * Holds the activity and callback stored by init, and gives every operation that YYReleaseSDK
 * forwards a default that does nothing, so a platform subclass overrides only what it handles.
 * getToken is the only method that does more than store values. It tags the TokenListener with
 * this platform's id and passes the request fields to WuHanMelviLia_CheckToken.check. The login
 * outcome therefore arrives through the listener, not as a return value.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

/**
 * 渠道平台的基类：YYReleaseSDK 只调这里的方法，具体平台覆盖它需要的部分。
 */
public abstract class BasePlatform {
    /**
     * Set only by init here, so getActivity returns null until init has run.
     */
    protected Activity mActivity;
    protected ICallback mCallback;

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 向发行服务器换取 sessionId，结果交给 listener。
     */
    public void getToken(GetTokenApi getTokenApi, TokenListener listener) {
        // The id is set before the check starts so that it is in place when a successful reply
        // copies it into UserInfoModel.pid.
        listener.setPlatformId(getPlatformId());
        WuHanMelviLia_CheckToken.check(this, getTokenApi.getParams(), listener);
    }

    /**
     * Subclasses return their own platform id. TokenListener copies whatever this returns into the
     * user's pid.
     */
    public String getPlatformId() {
        return "";
    }

    public boolean suportLogoutUI() {
        return false;
    }

    /**
     * The Application and Activity hooks below are empty by default. YYReleaseSDK calls them with
     * the same arguments it receives.
     */
    public void onAppCreate(Application application) {
    }

    public void onAppAttachBaseContext(Context context, Application application) {
    }

    public void onAppConfigurationChanged(Configuration newConfig, Application application) {
    }

    /**
     * A subclass that overrides init has to call super, or mActivity and mCallback stay null.
     */
    public void init(Activity activity, InitService.GameInitListener mInitListener, ICallback mCallBack) {
        this.mActivity = activity;
        this.mCallback = mCallBack;
    }

    public void login(Activity activity, LoginService.GameLoginListener mLoginListener) {
    }

    public void showFloat(Activity activity) {
    }

    public void logOut(Activity activity, LogOutService.GameLogoutListener mLogoutListener, GameInfo gameInfo) {
    }

    public void exit(Activity activity, ExitService.GameExitListener mExitListener, GameInfo gameInfo) {
    }

    public void pay(Activity activity, GamePayInfo gamePayInfo, String orderId, GameInfo gameInfo, String serverId,
                    OrderGenerateService.OrderGenerateListener orderGenerateListener) {
    }

    public void createRole(Activity activity, GameInfo gameInfo, CreateRoleService.CreateRoleListener createRoleListener) {
    }

    public void setGameInfo(Activity activity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener setGameInfoListener) {
    }

    public void levelUpdate(Activity activity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener levelUpdateListener) {
    }

    /**
     * By default this does nothing, so OnKeyPress.exitGame is never called unless a platform
     * overrides it.
     */
    public void onBackKey(Activity activity, OnKeyPress onKeyPress) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
