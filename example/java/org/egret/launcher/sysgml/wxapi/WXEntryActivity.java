package org.egret.launcher.sysgml.wxapi;

import com.melvilia.gamesdk.openapi.WeiXinCallbackActivity;

/**
 * 微信回调入口（包名.wxapi.WXEntryActivity），处理都在 SDK 里。
 */
public class WXEntryActivity extends WeiXinCallbackActivity {
}
