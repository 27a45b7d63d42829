/*
 * Relays results from the WeChat SDK back into the game. The activity hands its launching intent,
 * and any later one, to the WeChat API held by WxAuthManager, which then calls onReq or onResp on
 * this instance. A successful login response sends its code to WxAuthManager to request an access
 * token, and every other response goes to the stored login callback's onError. Both handlers end
 * with finish(), so the activity lives only long enough to relay one result.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvilia.gamesdk.wxauth.WxAuthManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口
 */
public abstract class WeiXinCallbackActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // An exception here is only printed. finish() is reached only from onReq or onResp, so
            // the activity then stays open.
            WxAuthManager.getInstance().getWxApi(this).handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent when this activity is reused
        // instead of recreated.
        setIntent(intent);
        WxAuthManager.getInstance().getWxApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq.getType() != ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
        }
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        // a login (SendAuth) response; only an authorised one (errCode 0) carries a code
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            WxAuthManager.getInstance().requestAccessToken(code);
        } else {
            // A cancelled or denied login and any other response go to the error path; with no
            // callback set they are dropped.
            WxAuthManager.LoginCallback callback = WxAuthManager.getInstance().getCallback();
            if (callback != null) {
                callback.onError(resp.errCode, resp.errStr);
            }
        }
        finish();
    }
}
