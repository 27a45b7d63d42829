/*
 * Runs WeChat login and hands the resulting UserInfo to a single LoginCallback. login first tries
 * a profile cached in prefs for 30 days; otherwise it asks the WeChat app for an authorization
 * code. That code must then be passed to requestAccessToken. It chains the token exchange, token
 * check, optional refresh and profile fetch, each step starting the next from its response
 * callback. The singleton holds the callback and context between these asynchronous steps. So
 * login must run before requestAccessToken, and a newer login replaces the callback that any
 * pending chain reports to.
 */
package com.melvilia.gamesdk.wxauth;

import android.content.Context;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.HttpUrl;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.user.UserInfo;
import com.melvilia.gamesdk.c.util.LogUtils;
import com.melvilia.gamesdk.util.MoneyUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.control.GameConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxAuthManager {

    private static WxAuthManager instance;
    private IWXAPI wxApi;
    private Context context;
    private LoginCallback callback;
    //微信登录过期时间
    private final long expireSeconds = 60L * 60 * 24 * 30;

    private WxAuthManager() {
    }

    public static WxAuthManager getInstance() {
        if (instance == null)
            instance = new WxAuthManager();
        return instance;
    }

    private void notifyLoginInfo(UserInfo userInfo) {
        if (callback != null)
            callback.onSuccess(userInfo);
    }

    private void fetchUserInfo(final String accessToken, final String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        Request.requestGet(params, HttpUrl.WX_HOST + "sns/userinfo", new RequestCallback() {
            public void handleResponse(String result) {
                try {
                    //解析个人信息数据
                    UserInfo userInfo = UserInfo.parseUserInfo(result);
                    PrefsUtils.putString(context, "wei_xin_json_string", result);
                    // Stored in seconds, matching currentTime in login, so the 30-day window
                    // starts at this fetch.
                    PrefsUtils.putLong(context, "last_login_time", System.currentTimeMillis() / 1000);
                    //最后获得原始数据
                    notifyLoginInfo(userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-3", "json解析错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures reuse HttpExceptionUtils codes, such as 701 for an unknown
                // host, which notifyError turns into an int.
                notifyError(HttpExceptionUtils.getExCode(ex), HttpExceptionUtils.getExMessage(ex));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    private void checkAccessToken(final String accessToken, final String openId, final String refreshToken) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        Request.requestGet(params, HttpUrl.WX_HOST + "sns/auth", new RequestCallback() {
            public void handleResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when errcode is missing, which ends with -5 rather than a
                    // refresh. Any nonzero code is treated as an expired token.
                    int code = jsonObject.getInt("errcode");
                    if (code == 0) {
                        //token有效，获取用户信息
                        fetchUserInfo(accessToken, openId);
                    } else {
                        //token过期刷新
                        refreshAccessToken(refreshToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-5", "json解析错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpExceptionUtils.getExCode(ex), HttpExceptionUtils.getExMessage(ex));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    private void refreshAccessToken(String refreshToken) {
        Map<String, String> params = new HashMap<>();
        //微信的appId
        params.put("appid", GameConfig.getInstance().getWeiXinAppId());
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        Request.requestGet(params, HttpUrl.WX_HOST + "sns/oauth2/refresh_token", new RequestCallback() {
            public void handleResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response lacking access_token makes getString throw, which ends the chain
                    // with -4.
                    String accessToken = jsonObject.getString("access_token");
                    String openid = jsonObject.getString("openid");
                    LogUtils.eTag("json", "result received");
                    //解析获取token成功，开始获取用户信息
                    fetchUserInfo(accessToken, openid);

                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-4", "json解析错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpExceptionUtils.getExCode(ex), HttpExceptionUtils.getExMessage(ex));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    private void notifyError(String code, String message) {
        if (callback != null) {
            callback.onError(MoneyUtils.parseInt(code), message);
        }
    }


    public IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            // The first context and app id are kept for the life of the singleton; later contexts
            // passed here are ignored.
            wxApi = WXAPIFactory.createWXAPI(context, GameConfig.getInstance().getWeiXinAppId(), false);
        }
        return wxApi;
    }

    /**
     * 尝试拉起微信登录
     */
    public void login(Context context, LoginCallback callback) {
        long lastSuccessLogin = PrefsUtils.getLong(context, "last_login_time", 0L);
        long currentTime = System.currentTimeMillis() / 1000;
        String json = PrefsUtils.getString(context, "wei_xin_json_string", "");
        final UserInfo userInfo = UserInfo.parseUserInfo(json);
        // Example: a fetch at 1,000,000 and a current time of 1,086,400 give 86,400, under
        // 2,592,000, so the cached profile is returned. After clearLoginCache the stored time is
        // 0, the difference is the whole current epoch time, and authorization runs.
        long elapsedSeconds = currentTime - lastSuccessLogin;
        LogUtils.eTag("json", "tag = " + elapsedSeconds);
        // Set before either branch, so any chain started afterwards reports to this callback.
        this.callback = callback;
        // Both a parsed profile and a recent fetch are required; if either is missing, the user
        // goes through authorization.
        if (userInfo != null && elapsedSeconds < expireSeconds) {
            if (this.callback != null)
                this.callback.onSuccess(userInfo);
        } else {
            // Only this branch stores the context, which fetchUserInfo later uses for prefs. On
            // the cache branch the previous context stays.
            this.context = context;

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            // Returns at once; the authorization code arrives asynchronously and must reach
            // requestAccessToken to continue.
            getWxApi(context).sendReq(req);
        }
    }

    /**
     * 请求access_token
     */
    public void requestAccessToken(String code) {
        Map<String, String> params = new HashMap<>();
        //微信的appId
        params.put("appid", GameConfig.getInstance().getWeiXinAppId());
        //微信的app密钥
        params.put("secret", GameConfig.getInstance().getWeiXinAppKey());
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        Request.requestGet(params, HttpUrl.WX_HOST + "sns/oauth2/access_token", new RequestCallback() {
            public void handleResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String openid = jsonObject.getString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String refreshToken = jsonObject.getString("refresh_token");
                    // The value is unused, but getString throws if scope is absent, so such a
                    // response ends with -6.
                    jsonObject.getString("scope");
                    LogUtils.eTag("json", "result received");
                    //解析获取token成功，检查accessToken是否过期
                    checkAccessToken(accessToken, openid, refreshToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("-6", "json解析错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                notifyError(HttpExceptionUtils.getExCode(ex), HttpExceptionUtils.getExMessage(ex));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }




    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onError(int code, String msg);
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void clearLoginCache(Context context) {
        // A zero time and an empty profile make the next login skip the cache.
        PrefsUtils.putLong(context, "last_login_time", 0L);
        PrefsUtils.putString(context, "wei_xin_json_string", "");
    }
}
