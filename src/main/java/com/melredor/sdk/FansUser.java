/*
 * User plugin that forwards every account call to the FansSDK singleton. Constructing it starts
 * FansSDK initialisation with MLSDK's params, and that init reads MLSDK's current activity at that
 * moment. switchLogin chains a switch-type logout with a new login.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.utils.Arrays;

/**
 * 用户类
 *
 */
public class FansUser extends MLUserAdapter {

    //SDK支持的方法列表
    private  String[] supportedMethods = {"login", "submitExtraData", "exit", "switchLogin", "logout", "loginResponse"};

    /**
     * Constructor - 初始化SDK。<br/>
     *
     * @param activity - 游戏Activity
     */
    @SuppressWarnings("unused")
    public FansUser(Activity activity) {

        // Runs init on construction, so later login calls find the SDK at least initialising.
        FansSDK.getInstance().initSDK(MLSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {

        Log.e("user", "login");
        FansSDK.getInstance().login();
    }

    @Override
    public void loginResponse(String result) {
        FansSDK.getInstance().loginResponse(result);
    }

    @Override
    public void submitExtraData(MLUserExtraData data) {

        FansSDK.getInstance().submitData(data);
    }

    @Override
    public void switchLogin() {
        // Type 1 keeps logoutSuccess from calling onLogout; login is called immediately without
        // waiting for the logout callback.
        FansSDK.getInstance().logout(1);
        FansSDK.getInstance().login();
    }

    @Override
    public void logout() {
        // Type 0 makes a successful logout notify MLSDK.onLogout.
        FansSDK.getInstance().logout(0);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Checked against the fixed supportedMethods list.
        return Arrays.contain(supportedMethods, methodName);
    }

    /**
     * 退出
     */
    @Override
    public void exit() {
        FansSDK.getInstance().exitSDK();
    }

}
