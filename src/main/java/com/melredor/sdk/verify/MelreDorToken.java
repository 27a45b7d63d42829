/*
 * The result of the login check in one of two shapes. The message constructor marks failure and
 * leaves userID and json null. The JSONObject constructor marks success and keeps uid plus the
 * whole data object as text.
 */
package com.melredor.sdk.verify;

import org.json.JSONObject;

/**
 * 聚合服务器登录验证的结果；成功时 json 为应答的 data（含 uid、token、extData.uid）。
 */
public class MelreDorToken {
    private final boolean suc;
    private String userID;
    private String json;
    private String msg;

    /** 验证失败 */
    public MelreDorToken(String msg) {
        this.suc = false;
        this.msg = msg;
    }

    /** 验证成功 */
    public MelreDorToken(JSONObject data) {
        this.suc = true;
        // optString yields an empty string when uid is absent, rather than throwing.
        this.userID = data.optString("uid");
        this.json = data.toString();
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }
}
