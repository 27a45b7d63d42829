package com.melvilia.gamesdk.config;

/**
 * Public non-final statics, so any code can reassign these at runtime.
 */
public class AppKeys {
    // Melvilia SDK app id and app key
    public static String sdkAppId = "MELVILIA_GAME_SDK_APPID";
    public static String sdkAppKey = "MELVILIA_GAME_SDK_APPKEY";


    // WeChat app id and app key
    public static String weixinAppId= "MELVILIA_GAME_WEIXIN_APPID";

    public static String weixinAppKey= "MELVILIA_GAME_WEIXIN_APPKEY";

}
