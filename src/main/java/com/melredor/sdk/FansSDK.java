/*
 * Singleton bridge between MLSDK and YYReleaseSDK. initSDK captures MLSDK's current activity,
 * registers lifecycle forwarding and starts release-SDK initialisation. All results come back
 * through one shared ICallback, which turns them into MLSDK.onResult codes and advances the
 * SDKState machine. login, logout, submitData, pay and exitSDK reuse the stored activity and
 * callback, so init must have run first; login re-runs it while the state is below StateInited.
 * Role data from submitData is kept for logout and exit, and the uid from loginResponse is
 * attached to channel payments.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.melredor.MelreDorPay;
import com.dralato.release.ICallback;
import com.dralato.release.YYReleaseSDK;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk入口类
 */
public class FansSDK {
    /**
     * State checks compare enum ordinals, so the declaration order of SDKState defines which
     * states count as initialised or logged in.
     */
    private SDKState state = SDKState.StateDefault;
    /**
     * Created on the first getInstance call and shared by FansUser and FansPay.
     */
    private static FansSDK instance = null;

    /**
     * Uid parsed from the verification result in loginResponse; cleared on logout and added to
     * channel payment parameters.
     */
    private String userId;

    /**
     * Taken from MLSDK during init and passed to every release SDK call; it stays null if MLSDK
     * had no activity at that moment.
     */
    private Activity activity;

    private static final String TAG = "FansSDK";

    /**
     * 1 marks a switch-account logout, which stops logoutSuccess from calling MLSDK.onLogout;
     * loginSuccess resets it to 0.
     */
    private int logoutType;

    private FansSDK() {

    }

    public static FansSDK getInstance() {
        if (instance == null) {
            instance = new FansSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK
     * 参数：参见MLSDKParams
     *
     * @param params sdk初始化参数
     */
    public void initSDK(MLSDKParams params) {
        // The parse step has no body, so initialisation depends only on MLSDK's state, not on
        // params.
        parseMLSDKParams(params);
        initSDK();
    }
    /**
     * 解析初始化参数
     *
     * @param params sdk初始化参数
     */
    private void parseMLSDKParams(MLSDKParams params) {

    }

    /**
     *  sdk初始化
     */
    private void initSDK() {

        // 标记SDK进入初始化状态
        state = SDKState.StateIniting;

        // A null activity is only logged; init continues and later release SDK calls receive null.
        activity = MLSDK.getInstance().getContext();
        if (activity == null) {
            Log.e(TAG, "SDK init activity is null");
        } else {
            Log.e(TAG, "SDK init activity：" + activity.toString());
        }
        /* SDK 初始化生命周期回调 */
        MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {
            // Each lifecycle hook forwards to the release SDK with the activity captured when init
            // ran, not the one current at call time.
            @Override
            public void onPause() {
                YYReleaseSDK.getInstance().onSdkPause(activity);
            }

            @Override
            public void onStop() {
                YYReleaseSDK.getInstance().onSdkStop(activity);
            }

            @Override
            public void onResume() {
                YYReleaseSDK.getInstance().onSdkResume(activity);
            }

            @Override
            public void onStart() {
                YYReleaseSDK.getInstance().onSdkStart(activity);
            }

            @Override
            public void onRestart() {
                YYReleaseSDK.getInstance().onRestart(activity);
            }

            @Override
            public void onNewIntent(Intent intent) {
                YYReleaseSDK.getInstance().onNewIntent(intent);
            }

            @Override
            public void onDestroy() {
                YYReleaseSDK.getInstance().onSdkDestory(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                YYReleaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }

        });

        /* SDK 初始化生命周期调用 */
        YYReleaseSDK.getInstance().onCreate(activity);
        // The outcome arrives asynchronously through callback: initSuccess on success, onError
        // with code 1 on failure.
        YYReleaseSDK.getInstance().sdkInit(activity, callback);
    }

    /**
     * One callback instance serves init, login, logout, role, pay and exit calls, so its handlers
     * must tell results apart by method, not by caller.
     */
    private ICallback callback = new ICallback() {
        @Override
        public void initSuccess() {
            writeLog("初始化成功");
            //调用onResult，标记初始化成功
            MLSDK.getInstance().onResult(1, "init suc");
            // 标记SDK进入已初始化状态
            state = SDKState.StateInited;
        }

        @Override
        public void loginSuccess(UserInfoModel userInfoModel) {
            // A null model is only logged: the state stays at StateLogin and MLSDK receives
            // neither a result nor a login map.
            if (userInfoModel == null) {
                writeLog("登陆成功,  userInfoModel is null");
            } else {
                // Reset so a later plain logout notifies MLSDK again after a switch-account cycle.
                logoutType = 0;
                writeLog("登陆成功,  sessionId = " + userInfoModel.sessionId);

                //标记SDK进入已登陆状态
                state = SDKState.StateLogined;

                //调用onResult，标记登陆成功
                MLSDK.getInstance().onResult(4, "login suc");

                //登陆成功后提交会话信息进行二次验证
                Map<String, String> paraMap = new HashMap<>();
                // Session id and platform id go to MLSDK.onLoginResult for the second verification
                // step.
                paraMap.put("sessionId", userInfoModel.sessionId);
                paraMap.put("platformId", userInfoModel.pid);//平台id
                MLSDK.getInstance().onLoginResult(paraMap);
            }
        }

        @Override
        public void logoutSuccess() {
            writeLog("登出成功");
            // Dropping back to StateInited makes isLogined false, so pay is refused until the next
            // successful login.
            state = SDKState.StateInited;
            userId = null;
            // With type 1 (switch account) onLogout is skipped, because switchLogin calls login
            // straight after logout.
            if (logoutType != 1) {
                MLSDK.getInstance().onLogout();
            }
        }

        @Override
        public void setGameInfoSuccess(String loginTime) {
            writeLog("调用进入游戏 setGameInfo Success  loginTime =" + loginTime);
        }

        @Override
        public void createRoleSuccess() {
            writeLog("创建角色成功");
        }

        @Override
        public void paySuccess(String orderId) {
            writeLog("支付成功 orderId = " + orderId);
            // Success reports code 10; a pay failure arrives through onError code 3 and is
            // reported as 11.
            MLSDK.getInstance().onResult(10, "pay suc");
        }

        @Override
        public void exitSuccess() {
            // Finishes the current activity if there is one, then ends the whole process.
            if(MLSDK.getInstance().getContext()!=null){
                MLSDK.getInstance().getContext().finish();
            }
            System.exit(0);
        }


        @Override
        public void onError(int errorCode, String errorMsg) {
            // Only init failure (1, reported as 2) and pay failure (3, reported as 11) reach
            // MLSDK; login, role and update failures are only logged.
            switch (errorCode) {
                case 1:
                    writeLog("初始化失败 " + errorMsg);
                    MLSDK.getInstance().onResult(2, "init fail" + errorMsg);
                    break;
                case 2:
                    writeLog("登陆失败 " + errorMsg);
                    break;
                case 4:
                    writeLog("创建角色失败 " + errorMsg);
                    break;
                case 5:
                    writeLog("更新角色信息失败 " + errorMsg);
                    break;
                case 3:
                    MLSDK.getInstance().onResult(11, "pay fail:" + errorMsg);
                    break;
                default:
                    writeLog("onError type = " + errorCode + "  , message = " + errorMsg);
                    break;
            }
        }
    };


    /**
     * SDK登陆接口
     */
    public void login() {
        // StateDefault or StateIniting re-runs init, which also restarts an initialisation that is
        // still pending.
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            initSDK();
        }
        // The network check comes before the state change, so on failure the state is unchanged
        // and MLSDK gets code 0.
        if (!MLSDKTools.isNetworkAvailable(activity)) {
            MLSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }
        Log.e(TAG, "login   count");
        // StateLogin ranks below StateLogined, so isLogined stays false until loginSuccess runs.
        state = SDKState.StateLogin;
        YYReleaseSDK.getInstance().sdkLogin(activity, callback);
    }


    /**
     * 登出或切换账号
     *
     * @param type 类型，0：登出，1：切换账号
     */
    public void logout(int type) {
        Log.e(TAG,"logout");
        // Stored for logoutSuccess, which reads it to decide whether to notify MLSDK.
        logoutType = type;
        // Sends the last role info from submitData, which is null if none was submitted yet.
        YYReleaseSDK.getInstance().onSdkLogOut(activity, gameInfoExit, callback);
    }

    /**
     * 登录二次验证结果
     *
     * @param result 验证结果
     */
    public void loginResponse(String result) {
        // Expects JSON shaped like {"extData":{"uid":"123"}}, giving userId "123"; on a parse
        // failure userId keeps its old value and the exception is only printed.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonObjectData = jsonObject.getJSONObject("extData");
            userId = jsonObjectData.getString("uid");
            Log.d(TAG, "userId:" + userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Latest role info built by submitData, read by logout and exitSDK.
     */
    private GameInfo gameInfoExit;
    /**
     * 提交用户数据
     *
     * @param data 参数见MLUserExtraData
     */
    public void submitData(MLUserExtraData data) {
        // A null or empty map is ignored silently.
        if (data.getMapUserExtraData() == null || data.getMapUserExtraData().size() <= 0) {
            return;
        }
        Map<String, String> mapParams = data.getMapUserExtraData();
        String eventName = mapParams.get("eventName");
        if (eventName == null) {
            Log.e(TAG, "提交游戏扩展数据ing-eventName is null....");
        } else {
            Log.d(TAG, "提交游戏扩展数据ing-eventName...." + eventName);

            //eventName为角色操作类型
            if (mapParams.get("eventName").equals("createRole") || mapParams.get("eventName").equals("upgrade") || mapParams.get("eventName").equals("enterGame") || mapParams.get("eventName").equals("exitGame")) {
                // Reached only for the exact names createRole, upgrade, enterGame and exitGame;
                // any other event name is dropped.
                Map<String, String> extData = new HashMap<>();
                GameInfo gameInfo = new GameInfo();
                gameInfo.setRoleId(mapParams.get("roleId"));
                gameInfo.setRoleLevel(mapParams.get("roleLevel"));
                gameInfo.setRoleName(mapParams.get("roleName"));
                gameInfo.setServerId(mapParams.get("serverId"));
                // Zone id reuses serverId and zone name comes from serverName, so zone and server
                // are reported as the same.
                gameInfo.setZoneId(mapParams.get("serverId"));
                gameInfo.setZoneName(mapParams.get("serverName"));
                gameInfo.setVipLevel(mapParams.get("vipLevel"));//设置Vip等级

                // Stored for all four events, exitGame included, so logout and exit always carry
                // the newest role data.
                gameInfoExit = gameInfo;

                // createRole and enterGame pass the callback; levelUpdate does not, so upgrade
                // produces no success or error callback.
                if (eventName.equalsIgnoreCase("createRole")) {
                    //创建角色时调用
                    YYReleaseSDK.getInstance().createRole(activity, gameInfo, callback);
                } else if (eventName.equalsIgnoreCase("upgrade")) {
                    //玩家升级时调用，上报角色等级
                    YYReleaseSDK.getInstance().levelUpdate(activity, gameInfo);
                } else if (eventName.equalsIgnoreCase("enterGame")) {
                    //玩家进入游戏时调用
                    YYReleaseSDK.getInstance().setGameInfo(activity, gameInfo, true, callback);
                } else if (eventName.equalsIgnoreCase("exitGame")) {
                    //退出游戏时不做处理
                }
            }
        }
    }


    /**
     * 退出SDK
     * 参数：无
     */
    public void exitSDK() {

        // On exitSuccess the callback finishes the activity and ends the process.
        YYReleaseSDK.getInstance().onSdkExit(activity, gameInfoExit, callback);
    }

    /**
     * 转发支付信息
     *
     * @param act 当前Activity
     * @param params 支付参数
     * @param extParams 扩展参数
     */
    public void toChannelPayExt(Activity act, MLPayParams params, Map<String, String> extParams) {
        // Adds the uid to the caller's map; it is null before loginResponse succeeds or after
        // logout.
        extParams.put("uid", userId);
        MelreDorPay.getInstance().toGetOrder(act, params, extParams);
    }

    /**
     * SDK支付接口
     * 参数：参见MLPayParams
     *
     * @param mlparams pay params
     */
    public void pay(MLPayParams mlparams) {
        // Refused with code 2 unless the state is StateLogined.
        if (!this.isLogined()) {
            MLSDK.getInstance().onResult(2, "The sdk is not logined.");
            return;
        }

        if (!MLSDKTools.isNetworkAvailable(activity)) {
            MLSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }
        // The extension must be a JSON object containing "sign"; otherwise the JSONException path
        // reports code 11.
        try {
            /* 此数据作为key值使用，请勿变更此参数 */
            String cpCallBackSign = new JSONObject(mlparams.getExtension()).getString("sign");

            /* 服务器支付回调地址，回调通知 */
            String notifyUrl = "https://sdk.game-platform.example/v2/Pay/Callback/" + MLSDK.getInstance().getCurrChannel();

            Log.d(TAG, "SDK start buy:" + cpCallBackSign);

            //支付
            GameInfo gameInfo = new GameInfo();
            gameInfo.setRoleId(mlparams.getRoleId());
            // Numeric values are turned into strings by concatenation, e.g. level 30 becomes "30".
            gameInfo.setRoleLevel(mlparams.getRoleLevel() + "");
            gameInfo.setRoleName(mlparams.getRoleName());
            gameInfo.setServerId(mlparams.getServerId());
            gameInfo.setZoneId(mlparams.getServerId());
            gameInfo.setZoneName(mlparams.getServerName());//服务器
            gameInfo.setVipLevel(mlparams.getVip());//设置Vip等级

            GamePayInfo gamePayInfo = new GamePayInfo();
            gamePayInfo.setExtInfo(mlparams.getExtension());//cp自定义数据
            gamePayInfo.setMoney(mlparams.getPrice() + "");//订单金额
            gamePayInfo.setNotifyUrl(notifyUrl);//支付成功后的服务端回调URL
            gamePayInfo.setCpOrderId(mlparams.getOrderID());//cp订单号
            // Every order is sent as a single item.
            gamePayInfo.setProductCount(1);//商品数量
            gamePayInfo.setProductId(mlparams.getProductId());//商品id
            gamePayInfo.setProductName(mlparams.getProductName());//商品名称

            //订单签名
            gamePayInfo.setSign(cpCallBackSign);

            YYReleaseSDK.getInstance().doPay(activity, gameInfo, gamePayInfo, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            MLSDK.getInstance().onResult(11, "pay fail:" + e.getMessage());
        }
    }

    public void writeLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 判断SDK是否初始化完毕.
     *
     * @return true 已完成.
     * false 未完成.
     */
    public boolean isInited() {
        // True for StateInited, StateLogin and StateLogined.
        return (state.ordinal() >= SDKState.StateInited.ordinal());
    }

    /**
     * 判断SDK是否登陆完成, 如果没有完成, 请等待.
     *
     * @return true 已完成.
     * false 未完成, 请等待, 不要继续请求登陆
     */
    public boolean isLogined() {
        // True only in StateLogined, the last state.
        return (state.ordinal() >= SDKState.StateLogined.ordinal());
    }

    /**
     * 状态
     */
    enum SDKState {
        /**
         * Ordered so that Default < Initing < Inited < Login < Logined; adding a state changes
         * what isInited and isLogined accept.
         */
        StateDefault,                            //默认状态
        StateIniting,                            //初始化中
        StateInited,                            //初始化完成
        StateLogin,                                //登陆中
        StateLogined,                            //登陆完成
    }

}
