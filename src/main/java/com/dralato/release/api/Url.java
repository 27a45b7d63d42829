package com.dralato.release.api;

/**
 * 发行服务器地址（可由游戏或测试改写）。
 */
public class Url {
    /** token 请求的完整地址 */
    public static String BASE_URL = "https://release.game-platform.example/release/token";
}
