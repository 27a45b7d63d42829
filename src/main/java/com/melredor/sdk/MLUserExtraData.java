/*
 * Wraps one mutable string map. The getter returns that same map so callers fill it in place, and
 * the setter swaps it out.
 */
package com.melredor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏上报的角色数据，键：eventName（createRole/upgrade/enterGame/exitGame）、roleId、roleName、
 * roleLevel、serverId、serverName、vipLevel。
 */
public class MLUserExtraData {
    private Map<String, String> mapUserExtraData = new HashMap<>();

    public Map<String, String> getMapUserExtraData() {
        return mapUserExtraData;
    }

    public void setMapUserExtraData(Map<String, String> mapUserExtraData) {
        this.mapUserExtraData = mapUserExtraData;
    }
}
