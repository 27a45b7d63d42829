/*
 * Holds the signed-in player's profile and token in one shared instance that other code reads
 * through getters. saveLoginResult wipes the old values, then refills every field from a login
 * response plus the password and login flag the caller passes in. clear and logout reset it. Login
 * state depends only on a non-empty userId, and adult status on certif and age together.
 */
package com.melvilia.gamesdk.account;

import android.text.TextUtils;

import com.melvilia.gamesdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * 玩家运行会话
 */
public final class UserSession {

    /**
     * Created by the first getInstance call and shared by every later caller. The private
     * constructor means no other instance is made.
     */
    private static UserSession instance;

    private int age; // 年龄
    private String loginFlag; // 登录方式
    private String avatar; // 头像
    private int certif; // 是否已实名
    private String mobile; // 绑定的手机号
    private String userId; // 用户ID
    private String gameId; // 游戏ID
    private String username; // 用户名
    private String password; // 密码
    private String accessToken; // 令牌
    private String boxUrl;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (null == instance) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setCertif(int certif) {
        this.certif = certif;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Old data can't survive a partial response. clear runs first, and optString/optInt turn an
     * absent key into an empty string or 0. For example, a response without userId leaves userId
     * empty, so isLoggedIn returns false. The password and flag come from the caller, not from the
     * response.
     */
    public void saveLoginResult(String data, String password, String flag) {
        clear(); // 清空原有的数据
        JSONObject json = JsonUtils.getDataObject(data);
        setUserId(json.optString("userId"));
        setUsername(json.optString("username"));
        setMobile(json.optString("mobile"));
        setCertif(json.optInt("certif"));
        setAccessToken(json.optString("access_token"));
        setGameId(json.optString("game_id"));
        setBoxUrl(json.optString("box_url"));
        setAge(json.optInt("age"));
        setAvatar(json.optString("avatar"));
        setPassword(password); // 填入密码
        setLoginFlag(flag);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Only userId decides this. Null and empty both count as logged out, whatever the other fields
     * hold.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setLoginFlag(String loginFlag) {
        this.loginFlag = loginFlag;
    }

    public int getCertif() {
        return certif;
    }

    public String getPassword() {
        return password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Falls back to "0" when the flag is null or empty, so callers always get a non-empty value.
     */
    public String getLoginFlag() {
        return TextUtils.isEmpty(loginFlag) ? "0" : loginFlag;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setBoxUrl(String boxUrl) {
        this.boxUrl = boxUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBoxUrl() {
        return boxUrl;
    }

    public int getAge() {
        return age;
    }

    /**
     * Both conditions must hold. certif 1 with age 17 gives false, and so does age 30 with certif
     * 0.
     */
    public boolean isCertifiedAdult() {
        return certif == 1 && age >= 18;
    }

    public void logout(){
        clear();
    }

    /**
     * Resets every field to its unset value. loginFlag becomes "0", the same default getLoginFlag
     * reports. The instance itself stays, so references held elsewhere keep working.
     */
    public void clear() {
        userId = null;
        username = null;
        password = null;
        mobile = null;
        certif = 0;
        gameId = null;
        accessToken = null;
        boxUrl = null;
        loginFlag = "0";
        avatar = null;
        age = 0;
    }

    @Override
    public String toString() {
        return "username = " + username + " phoneNum = " + mobile + " password = " + password;
    }
}
