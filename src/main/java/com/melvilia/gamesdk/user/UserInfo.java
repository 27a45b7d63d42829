/*
 * Holds a user's profile as returned by the user-info endpoint and builds it from that server
 * JSON. parseUserInfo reads each field with optString, so absent keys become empty strings rather
 * than errors. Only empty input or unparsable JSON yields null, and the rest of the class is plain
 * getters and setters with no checks.
 */
package com.melvilia.gamesdk.user;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户信息接口返回的用户信息
 */

public class UserInfo {

    /**
     *  普通用户的标识
     */
    private String openid;

    /**
     *  普通用户昵称
     */
    private String nickname;

    /**
     *  普通用户性别
     */
    private String sex;

    /**
     *  语言
     */
    private String language;

    /**
     * 用户个人资料填写的城市
     */
    private String city;

    /**
     * 用户个人资料填写的省份
     */
    private String province;

    /**
     *  国家
     */
    private String country;

    /**
     *  用户头像
     */
    private String headImgUrl;

    /**
     *  用户统一标识
     */
    private String unionId;


    /**
     * 解析包含用户信息的字符串
     * 服务器返回的json
     */
    public static UserInfo parseUserInfo(String s) {
        try {
            // Null or empty input returns null before any parsing, so callers must handle a null
            // result.
            if (TextUtils.isEmpty(s)) return null;
            // A body that is not a JSON object makes this throw; the catch below prints it and the
            // method returns null.
            JSONObject json = new JSONObject(s);
            // optString returns "" for a missing key, so a response without openid still gives a
            // UserInfo whose openid is empty, not null.
            String openid = json.optString("openid");
            String nickname = json.optString("nickname");
            String sex = json.optString("sex");
            String language = json.optString("language");
            String city = json.optString("city");
            String province = json.optString("province");
            String country = json.optString("country");
            // The JSON keys here are all lower case, "headimgurl" and "unionid", unlike the
            // camel-case field names; renaming either side breaks the mapping.
            String headImgUrl = json.optString("headimgurl");
            String unionId = json.optString("unionid");

            // All nine values are copied through setters and none is validated, so empty strings
            // pass through as they are.
            UserInfo userInfo = new UserInfo();
            userInfo.setOpenid(openid);
            userInfo.setNickname(nickname);
            userInfo.setSex(sex);
            userInfo.setLanguage(language);
            userInfo.setCity(city);
            userInfo.setProvince(province);
            userInfo.setCountry(country);
            userInfo.setHeadImgUrl(headImgUrl);
            userInfo.setUnionId(unionId);
            return userInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
