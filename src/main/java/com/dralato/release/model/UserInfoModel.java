/*
 * Filled in two stages: login sets the user, and TokenListener adds sessionId and pid.
 */
package com.dralato.release.model;

/**
 * 登录用户：平台用户 id、用户名、发行服务器给的 sessionId、平台 id。
 */
public class UserInfoModel {
    public String id;
    public String userName;
    public String sessionId;
    public String pid;
}
