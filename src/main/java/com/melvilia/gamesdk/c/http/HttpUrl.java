/*
 * Holds the server base addresses and the relative paths of the server endpoints, and resolves a
 * path against a base. HOST, PAY_HOST and WX_HOST are not final, so they can be replaced at
 * runtime, and every later getUrlWithHost call uses the current HOST. The endpoint constants are
 * relative and only become full URLs after passing through getUrlWithHost, which Request does for
 * every call.
 */
package com.melvilia.gamesdk.c.http;

import android.text.TextUtils;

/**
 * 地址管理类
 */
public class HttpUrl {
    public static String PAY_HOST = "https://api.gamesdk.example/";
    public static String HOST = "https://api.gamesdk.example/";
    /**
     * 微信接口（WxAuthManager 的 sns/…）
     */
    public static String WX_HOST = "https://api.weixin.qq.com/";

    /**
     * 注册
     */
    public static final String QUICK_REGISTER_URL = "member/reg";
    /**
     * 手机号注册
     */
    public static final String PHONE_REGISTER_URL = "member/mobilereg";
    /**
     * 找回密码
     */
    public static final String FIND_PASSWORD_URL = "member/retriepasswd";
    /**
     * 登录
     */
    public static final String LOGIN_URL = "member/login";

    /**
     * 微信登录
     */
    public static final String LOGIN_WX_URL = "member/wxreg";

    /**
     * 获取用户信息
     */
    public static final String MEMBER_INFO_URL = "member/info";
    /**
     * 更新角色信息
     */
    public static final String UPDATE_ROLE_URL = "member/gamehandle";
    /**
     * 获取模拟充值状态和真实充值状态
     */
    public static final String PAY_AB_MODE_URL = "member/pay_type";
    /**
     * 获取充值验证码
     */
    public static final String GET_PHONE_CODE_URL = "member/sendcode";
    /**
     * 真实充值验证
     */
    public static final String PAY_REAL_VERIFY_URL = "order/real_verify";
    /**
     * 提交订单
     */
    public static final String PAY_ORDER_URL = "order/place";
    /**
     * 检查订单是否支付成功
     */
    public static final String PAY_CHECK_ORDER_URL = "order/paystate";
    /**
     * 上传设备信息
     */
    public static final String UPLOAD_DEVICE_INFO_URL = "member/equip";
    /**
     * 真实姓名认证
     */
    public static final String VERIFY_REAL_NAME_URL = "member/certif";

    /**
     * 获取优惠券列表
     */
    public static final String COUPON_LIST_URL = "member/pay_coupons";

    /**
     * 获取最优优惠券
     */
    public static final String COUPON_AUTO_CHOOSE_URL = "member/pay_coupon_optimal";

    /**
     * 悬浮窗上红包礼包信息和未读消息数
     */
    public static final String FLOATING_RED_URL = "member/get_statistic_nums";

    /**
     * 获取全局配置
     */
    public static final String GLOBAL_CONFIG_URL = "sys/globalconf";

    /**
     * 弹窗推荐
     */
    public static final String POPUP_RECOMMEND_URL = "games/popup_recommend";
    /**
     * app游戏游戏时长统计
     */
    public static final String USER_PLAY_HEART_URL = "games/play_heart";
    /**
     * app内打点请求
     */
    public static final String UPLOAD_ERROR_MSG_URL = "logapp/putlog";

    /**
     * html的协议部分
     */
    public static final String USER_PROTOCOL_URL = "html/xieyi/";

    /**
     * 返回可以访问到的接口地址
     */
    public static String getUrlWithHost(String url) {
        // Reads HOST at call time, so a host change takes effect on the next request.
        return getUrlWithHost(HOST, url);
    }

    public static String getUrlWithHost(String host, String url) {
        // Null or "" is returned unchanged rather than resolving to the bare host.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Absolute URLs pass through, which is how the WeChat endpoints avoid HOST.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return host + url;
    }
}
