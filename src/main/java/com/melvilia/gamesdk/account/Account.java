/*
 * A plain holder for one stored account: id, name, password, bound phone number and token, each
 * with a getter and a setter. Note that the phone number is written through setPhoneNum but read
 * through getMobile.
 */
package com.melvilia.gamesdk.account;

/**
 * 本地保存的账号（user_info 表的一行）
 */
public class Account {

    private String userId; // 用户ID
    private String username; // 用户名
    private String password; // 密码（明文，入库时加密）
    private String phoneNum; // 绑定的手机号
    private String accessToken; // 令牌

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The phone number stored with the account (phoneNum column).
     */
    public String getMobile() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
