/*
 * Returns the GameConfig singleton as the game's IDyApi, so every call goes to that one object.
 */
package com.melvilia.gamesdk.openapi;

import com.melvilia.gamesdk.control.GameConfig;

/**
 * SDK 入口
 */
public class DyApiImpl {

    public static IDyApi getDyApi() {
        return GameConfig.getInstance();
    }
}
