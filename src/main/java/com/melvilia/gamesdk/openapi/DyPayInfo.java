/*
 * Holds one order's fields as the game sets them, plus orderId, which is filled in after the order
 * is placed. The amount is in fen. getExtralMap hands out the live map, so callers add extra
 * fields by putting entries into it. toJsonObject copies only some of the fields and leaves out
 * role level, power, vip, turn and the extra map. JSONObject.put with a null value removes the
 * key, so unset strings do not appear in the JSON at all.
 */
package com.melvilia.gamesdk.openapi;

import android.text.TextUtils;

import com.melvilia.gamesdk.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付信息
 */
public class DyPayInfo {

    private String gameOrderId; // 游戏订单号
    private String orderId; // SDK订单号（下单后由服务器返回）
    private long amount; // 金额，单位分
    private String productId;
    private String productIntro; // 商品描述
    private String roleId;
    private String roleName;
    private int roleLevel;
    private long power;
    private int vip;
    private int turn;
    private String zoneId;
    private String zoneName;
    /**
     * Extra order fields; PayApi sends them last, so a key equal to a fixed field replaces it.
     */
    private final Map<String, String> extraMap = new HashMap<>();

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductInro() {
        return productIntro;
    }

    public void setProductInro(String productIntro) {
        this.productIntro = productIntro;
    }

    /**
     * The product text as sent with the order: "应用名-商品描述", or the bare description when the
     * app's name is unknown.
     */
    public String getProductIntroWithAppName() {
        // Example: an app name A and a description B give "A-B". An empty description gives "A-",
        // and a null description with a known app name gives "A-null" through string
        // concatenation.
        String appName = DeviceUtils.getCurrentAppName();
        return TextUtils.isEmpty(appName) ? productIntro : appName + "-" + productIntro;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Returns the map itself, not a copy; the field is final, so the same map lasts as long as the
     * object.
     */
    public Map<String, String> getExtralMap() {
        return extraMap;
    }

    /**
     * The order as reported back to the game in a pay result's "data".
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameOrderId", gameOrderId);
            json.put("orderId", orderId);
            // The amount goes in as a JSON number in fen, not in yuan.
            json.put("amount", amount);
            json.put("productId", productId);
            json.put("productIntro", productIntro);
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("zoneId", zoneId);
            json.put("zoneName", zoneName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
