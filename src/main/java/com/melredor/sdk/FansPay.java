/*
 * Payment plugin that hands every call to the FansSDK singleton; the Activity given to the
 * constructor is not kept.
 */
package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * 支付类
 *
 */
public class FansPay implements MLPay {

    /**
     * Constructor<br/>
     *
     * @param activity - 游戏Activity
     */
    @SuppressWarnings("unused")
    public FansPay(Activity activity) {
    }

    @Override
    public void pay(MLPayParams data) {
        /* 调用sdk支付接口 */
        FansSDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Every method name is reported as supported.
        return true;
    }

    @Override
    public void toChannelPayExt(Activity activity, MLPayParams params, Map map) {
        // Goes through FansSDK so the logged-in uid is added to the extra parameters before the
        // order request.
        FansSDK.getInstance().toChannelPayExt(activity, params, map);
    }
}
