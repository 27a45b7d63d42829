/*
 * The game side's view of the release layer. Each operation has its own success method, and every
 * failure goes through onError with one of the codes listed.
 */
package com.dralato.release;

import com.dralato.release.model.UserInfoModel;

/**
 * 发行层回调：YYReleaseSDK 把平台的结果交给游戏侧（FansSDK）。
 * onError 的 errorCode：1 初始化，2 登录，3 支付，4 创建角色，5 角色信息更新。
 */
public interface ICallback {
    void initSuccess();

    void loginSuccess(UserInfoModel userInfoModel);

    void logoutSuccess();

    void setGameInfoSuccess(String loginTime);

    void createRoleSuccess();

    void paySuccess(String orderId);

    void exitSuccess();

    void onError(int errorCode, String errorMsg);
}
