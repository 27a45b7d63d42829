/*
 * Builds parameter maps for the member endpoints and hands each to Request.post or Request.get
 * along with the caller's callback, so results arrive through that callback. Every account and
 * mobile login or register call clears UserSession first, leaving the player logged out until the
 * caller stores the response. The real-name, recommend and member-info calls read the user id,
 * game id or access token from UserSession, so they depend on an earlier saveLoginResult.
 */
package com.melvilia.gamesdk.api;

import android.util.Log;

import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import org.xutils.common.Callback;
import com.melvilia.gamesdk.user.UserInfo;
import com.melvilia.gamesdk.util.DeviceUtils;
import com.melvilia.gamesdk.account.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户Api
 */
public final class MemberApi {

    /**
     * 账号注册
     *
     * @param username 用户名
     * @param password 密码
     * @param callback 回调
     */
    public void registerAccount(final String username, final String password, RequestCallback callback) {
        // Clearing before the request means a failed registration still leaves the session empty.
        UserSession.getInstance().clear();
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("username", username);
        params.put("passwd", password);
        Request.post(params, "member/reg", callback);
    }

    /**
     * 登录，账号登录
     *
     * @param username 用户名
     * @param password 密码
     * @param callback 回调
     */
    public Callback.Cancelable loginByAccount(String username, String password, RequestCallback callback) {
        UserSession.getInstance().clear();
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("action", "account");
        params.put("username", username);
        params.put("passwd", password);
        // Only this login returns the Cancelable from Request.post, so the caller can abort it.
        return Request.post(params, "member/login", callback);
    }

    /**
     * 登录，手机号登录
     *
     * @param mobile   手机号
     * @param callback 回调
     */
    public void loginByMobile(String mobile, RequestCallback callback) {
        UserSession.getInstance().clear();
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("mobile", mobile);
        // All three logins post to member/login and differ by action value and fields. Here only
        // the mobile number is sent, with action "mob".
        params.put("action", "mob");
        Request.post(params, "member/login", callback);
    }

    /**
     * 手机号验证码登录
     *
     * @param mobile     手机号
     * @param verifyCode 验证码
     * @param callback   回调
     */
    public void loginByMobileCode(String mobile, String verifyCode, RequestCallback callback) {
        UserSession.getInstance().clear();
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("action", "mobile");
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        Request.post(params, "member/login", callback);
    }

    /**
     * 手机号注册
     *
     * @param mobile     手机号
     * @param verifyCode 验证码
     * @param password   密码
     * @param callback   回调
     */
    public void registerByMobile(String mobile, String verifyCode, String password, RequestCallback callback) {
        UserSession.getInstance().clear();
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("passwd", password);
        Request.post(params, "member/mobilereg", callback);
    }

    /**
     * 角色信息上报
     */
    public void uploadRole(Map<String,String> params) {
        // A null map is ignored silently; the caller gets no result either way.
        if (null == params) {
            return;
        }
        Request.post(params, "member/gamehandle", new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw callback type makes result an Object, so it is cast to String. The
                // outcome is only logged and never passed back to any caller.
                logUploadResult((String) result);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                if (null != e) {
                    Log.i("dysdk", "upload role =" + e.getMessage());
                }
            }
        });
    }
    private void logUploadResult(String data) {
        Log.i("dysdk", "upload role =" + data);
    }

    /**
     * 登录，微信登录
     *
     * @param userInfo 微信用户信息
     * @param callback 回调
     */
    public void registerWechat(UserInfo userInfo, RequestCallback<String> callback) {
        // Unlike the account and mobile logins, this does not clear UserSession first. It sends
        // every WeChat profile field with a fixed wx_source of "1".
        Map<String, String> params = new HashMap<>();
        params.put("openid", userInfo.getOpenid());
        params.put("nickname", userInfo.getNickname());
        params.put("sex", userInfo.getSex());
        params.put("language", userInfo.getLanguage());
        params.put("city", userInfo.getCity());
        params.put("province", userInfo.getProvince());
        params.put("country", userInfo.getCountry());
        params.put("avatar", userInfo.getHeadImgUrl());
        params.put("unionid", userInfo.getUnionId());
        params.put("wx_source", "1");
        Request.post(params, "member/wxreg", callback);
    }

    /**
     * 重置密码
     *
     * @param mobile     手机号
     * @param verifyCode 验证码
     * @param password   密码
     * @param callback   回调
     */
    public void resetPassword(String mobile, String verifyCode, String password, RequestCallback callback) {
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("mobile", mobile);
        params.put("verifyCode", verifyCode);
        params.put("passwd", password);
        Request.post(params, "member/retriepasswd", callback);
    }

    /**
     * 发送验证码
     *
     * @param scene    发送场景
     * @param mobile   手机号
     * @param callback 回调
     */
    public void sendVerifyCode(String scene, String mobile, RequestCallback callback) {
        Map<String, String> params = new HashMap<>(); // 传递参数
        params.put("scene", scene);
        params.put("mobile", mobile);
        Request.post(params, "member/sendcode", callback);
    }

    /**
     * 实名认证
     *
     * @param name     名字
     * @param authCode 身份证号码
     * @param callback 回调
     */
    public void certifyRealName(String name, String authCode, RequestCallback<String> callback) {
        Map<String, String> params = new HashMap<>(); // 传递参数
        // Identifies the player by the session's userId, which is null after clear, so this call
        // must follow a stored login.
        params.put("userKey", UserSession.getInstance().getUserId());
        params.put("name", name);
        params.put("authCode", authCode);
        Request.post(params, "member/certif", callback);
    }

    public void fetchPopupRecommend(RequestCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        // Sent as a GET with the session's game id, which is null before login.
        params.put("game_id", UserSession.getInstance().getGameId());
        Request.get(params, "games/popup_recommend", callback);
    }

    public void fetchMemberInfo(RequestCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        // Combines the session token with the app id from DeviceUtils. After clear the token is
        // null.
        params.put("access_token", UserSession.getInstance().getAccessToken());
        params.put("app_id", DeviceUtils.getAppId());
        Request.get(params, "member/info", callback);
    }

    /**
     * 刷新用户信息
     */
    public void refreshMemberInfo(RequestCallback<String> callback) {
        // Sends the same request as fetchMemberInfo. The refreshed data reaches only the callback;
        // UserSession is not updated here.
        fetchMemberInfo(callback);
    }
}
