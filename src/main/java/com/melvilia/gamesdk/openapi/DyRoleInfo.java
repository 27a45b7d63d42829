/*
 * Carries one role report from the game: the report type, server, role, profession and currency
 * balance. Every field is a plain setter whose default is null or zero, and nothing is validated
 * here. getDyUserId is not stored; it reads the UserSession singleton on each call, so it gives
 * whoever is logged in when it is read, not when the object was filled.
 */
package com.melvilia.gamesdk.openapi;

import com.melvilia.gamesdk.account.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色信息（uploadRoleInfo）
 */
public class DyRoleInfo {

    private String type; // 上报类型：createRole、enterServer、levelUp、exitServer
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    /**
     * professionId and profession are set separately, and nothing checks that they agree.
     */
    private int professionId;
    private String profession;
    private String gender;
    private int roleLevel;
    private long power;
    private int vip;
    private int turn;
    private int balanceId;
    private String balanceName;
    private long balanceNum;
    /**
     * Extra upload fields; added last, so a key equal to a standard one replaces it.
     */
    private final Map<String, String> extraMap = new HashMap<>();

    public String getType() {
        return type;
    }

    /**
     * The type is free text; the setter does not restrict it to the four values listed above.
     */
    public void setType(String type) {
        this.type = type;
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

    public int getProfessionId() {
        return professionId;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public int getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public String getBalanceName() {
        return balanceName;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public long getBalanceNum() {
        return balanceNum;
    }

    public void setBalanceNum(long balanceNum) {
        this.balanceNum = balanceNum;
    }

    /**
     * The SDK user the role belongs to: the logged-in user's id.
     */
    public String getDyUserId() {
        // Read at call time; if no one is logged in, whatever UserSession returns at that moment
        // is passed on.
        return UserSession.getInstance().getUserId();
    }

    /**
     * Returns the live map, not a copy; extra fields are added by putting entries into what it
     * returns.
     */
    public Map<String, String> getExtraMap() {
        return extraMap;
    }
}
