/*
 * Turns the release server's token reply into a login outcome for one UserInfoModel. A reply with
 * code 0 and data.sessionId fills in sessionId and pid, then reports success. Any other code, a
 * missing field, bad JSON or a network failure reports LoginFail. platformId is set only through
 * setPlatformId from BasePlatform.getToken, so pid is null if that step is skipped.
 */
package com.dralato.release.platform;

import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.service.LoginService;

import org.json.JSONObject;

/**
 * token 请求的结果：成功时填入 sessionId 和平台 id 并通知登录成功，否则登录失败。
 */
public class TokenListener implements IHttpResponse {
    private final UserInfoModel userInfo;
    private final LoginService.GameLoginListener loginListener;
    private String platformId;

    public TokenListener(UserInfoModel userInfo, LoginService.GameLoginListener loginListener) {
        this.userInfo = userInfo;
        this.loginListener = loginListener;
    }

    void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing code defaults to -1 and therefore fails. For example,
            // {"code":3,"message":"x"} gives LoginFail("x").
            if (json.optInt("code", -1) != 0) {
                loginListener.LoginFail(json.optString("message"));
                return;
            }
            // For example, {"code":0,"data":{"sessionId":"s1"}} sets sessionId to s1. A missing
            // data object or sessionId throws and lands in the catch below.
            userInfo.sessionId = json.getJSONObject("data").getString("sessionId");
            userInfo.pid = platformId;
        } catch (Exception e) {
            loginListener.LoginFail("token response error: " + e.getMessage());
            return;
        }
        // Called outside the try, so an exception thrown by the listener's own LoginSuccess is not
        // turned into a LoginFail.
        loginListener.LoginSuccess(userInfo);
    }

    @Override
    public void onFail(String msg) {
        loginListener.LoginFail(msg);
    }
}
