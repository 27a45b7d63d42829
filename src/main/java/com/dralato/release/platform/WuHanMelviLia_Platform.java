/*
 * Adapts the game-facing BasePlatform calls to the DyApiImpl singleton: lifecycle forwarding,
 * login, logout, payment, role reports and exit. Login runs in three steps. login stores the game
 * listener and starts the SDK login. The callback that init registered then fetches certification
 * info. logsucc_handle then asks for the game token with a TokenListener wrapping that listener.
 * init must therefore run before login, or no callback receives the result. mActivity,
 * mLoginListener, mLogoutListener and islogin are instance state shared between the SDK callbacks
 * and the game-facing methods.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.dralato.release.ICallback;
import com.dralato.release.api.GetTokenApi;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WuHanMelviLia_Platform extends BasePlatform {

    /**
     * Set after logsucc_handle parses the login data and cleared on logout. exit uses it to decide
     * whether to upload an "exitServer" record.
     */
    boolean islogin;

    private static final String TAG="WuHanMelviLia_Platform";
    /**
     * Assigned by login and read later from the SDK callbacks installed in init, both on failure
     * and through TokenListener.
     */
    private LoginService.GameLoginListener mLoginListener;

    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);
        // Application-level SDK init happens here, before the activity-level onCreate call made in
        // init.
        Log.e(TAG, "application oncreate: ");
        //初始化SDK
        DyApiImpl.getDyApi().init(application);
    }

    //由年龄推算生日（取当年减去年龄，固定为12月30日）
    private String age2Birthday(int age) {
        // The parentheses force integer subtraction before string concatenation. For age 18, with
        // getYear returning Y, the result is the digits of Y-18 followed by 1230.
        return (-age + getYear()) + "1230";
    }
    int getYear() {
        // A new formatter is built on each call, so nothing is shared between threads. It uses the
        // device's default time zone.
        SimpleDateFormat simpleDateFormatOnlyYear = new SimpleDateFormat("yyyy");
        Date date = new Date(System.currentTimeMillis());
        return Integer.parseInt(simpleDateFormatOnlyYear.format(date));
    }

    @Override
    public void init(Activity activity, InitService.GameInitListener mInitListener, ICallback mCallBack) {
        super.init(activity, mInitListener, mCallBack);
        this.mActivity=activity;
        Log.e(TAG, "init: " );
        //调用sdk Activity的Create方法
        DyApiImpl.getDyApi().onCreate(activity);
        // Success is reported synchronously, right after the SDK onCreate, and does not wait for
        // any SDK callback.
        mInitListener.initSuccess(false,null);
        //设置登录回调
        DyApiImpl.getDyApi().setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(final String loginData) {
                //登录成功后，获取实名信息
                DyApiImpl.getDyApi().getCertificationInfo(activity, new OnCertificationCallback() {
                    @Override
                    public void onCertificationSuccess(int isCert, int age) {
                        // Only isCert equal to 1 counts as certified; any other value is treated
                        // as uncertified.
                        logsucc_handle(loginData,isCert==1,age);
                        Log.e(TAG, "onCertificationSuccess() called with: isCert = [" + isCert + "], age = [" + age + "]");
                    }

                    @Override
                    public void onCertificationFailure(String code, String message) {
                        Log.e(TAG, "onCertificationFailure() called with: code = [" + code + "], message = [" + message + "]");
                        logsucc_handle(loginData,false,-1);
                    }
                });

            }

            @Override
            public void onLoginFailed(String code, String message) {
                Log.e(TAG, "onLoginFailed: " );
                // The SDK code and message are joined into one string for the game listener.
                mLoginListener.LoginFail("code = " + code + "  msg = " + message);

            }

            @Override
            public void onLogOut(String userId) {

                Log.e(TAG, "onLogOut: " );
                // Cleared so a later exit skips the exitServer role upload.
                islogin = false;

                // mLogoutListener is set by logOut and never reset. A logout the SDK starts before
                // any logOut call goes to mCallback; every later one goes to the stored listener.
                if(mLogoutListener==null){
                    mCallback.logoutSuccess();
                }else {
                    mLogoutListener.logoutSuccess();
                }

            }
        });
    }

    /**
     * 登录成功 通知SDK服务器
     */
    void logsucc_handle(String loginData, boolean isCert, int age) {
        try {
            // Malformed loginData throws here and is caught below. No token request is made, and
            // islogin keeps its previous value.
            JSONObject jsonObject = new JSONObject(loginData);
            Log.e(TAG, "into onLoginSuccess: " + jsonObject.toString());
            // optString gives an empty string when the key is absent, so a missing userId is sent
            // as "".
            String userId = jsonObject.optString("userId");
            String userName = jsonObject.optString("username");
            String mobile = jsonObject.optString("mobile");
            int isCert1 = jsonObject.optInt("isCert");
            int age1 = jsonObject.optInt("age");
            UserInfoModel aboutGameuserData = new UserInfoModel();
            // The listener receives the model before id and userName are filled in on the
            // following lines.
            TokenListener tokenListener = new TokenListener(aboutGameuserData,mLoginListener);

            aboutGameuserData.id = userId;
            aboutGameuserData.userName = userName;

            {
                GetTokenApi getTokenApi = new GetTokenApi();
                getTokenApi.setUid(aboutGameuserData.id);
                // Birthday and age are added only when certified, so the -1 age from the
                // certification-failure path is never sent.
                getTokenApi.setIsAuthenticated(isCert ? "2" : "1");
                if (isCert) {

                    getTokenApi.setBirthday(age2Birthday(age));
                    getTokenApi.setAge(String.valueOf(age));
                }
                getToken(getTokenApi, tokenListener);
            }

            // Set as soon as the token request has been handed to getToken, without waiting for
            // tokenListener.
            islogin=true;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void login(Activity activity, LoginService.GameLoginListener mLoginListener) {
        Log.e(TAG, "login: " );
        this.mActivity=activity;
        // Stored before the SDK login starts, so the callback registered in init can report to
        // this listener.
        this.mLoginListener=mLoginListener;
        //调用SDKApi的登录方法
        DyApiImpl.getDyApi().login(activity,true);
    }

    @Override
    public void showFloat(Activity activity) {
        Log.e(TAG, "showFloat: " );
    }

    private LogOutService.GameLogoutListener mLogoutListener;
    @Override
    public void logOut(Activity activity, LogOutService.GameLogoutListener mLogoutListener, GameInfo gameInfo) {
        Log.e(TAG, "logOut: " );
        // The outcome arrives asynchronously through onLogOut in the init callback, which uses
        // this listener.
        this.mLogoutListener=mLogoutListener;
        //调用退出接口
        DyApiImpl.getDyApi().loginOut();
    }

    @Override
    public void exit(final Activity activity, ExitService.GameExitListener mExitListener, GameInfo gameInfo) {
        Log.e(TAG, "exit: " );
        // The exitServer report is sent only while logged in. roleAdapter fills placeholders if
        // gameInfo is null.
        if(islogin)
            DyApiImpl.getDyApi().uploadRoleInfo(activity, roleAdapter(gameInfo, "exitServer"));
        DyApiImpl.getDyApi().exist(activity, new OnExitCallback() {
            @Override
            public void onExitCallback(boolean exit) {
                // On true the activity is finished and the process killed. On false nothing
                // happens and the game keeps running.
                if (exit) {
                    activity.finish();
                    System.exit(0);
                }
            }
        });

    }

    /**
     * Null or empty text becomes the placeholder 无, so the SDK fields never receive null or "".
     */
    private String strCheck(String str){
        if(TextUtils.isEmpty(str))return "无";
        return str;
    }

    /**
     * Only plain ASCII digit strings are parsed: "12" gives 12, while "", "-3" and "1.5" give 0. A
     * digit string beyond the int range still passes the regex, and parseInt then throws
     * NumberFormatException.
     */
    private int str2NumWithCheck(String num){
        if(TextUtils.isEmpty(num))return 0;
        if(num.matches("[0-9]+"))return Integer.parseInt(num);
        return 0;
    }

    @Override
    public void pay(final Activity activity, GamePayInfo gamePayInfo, String orderId, GameInfo gameInfo, String serverId, final OrderGenerateService.OrderGenerateListener orderGenerateListener) {

        // A non-numeric or null money string throws here, before any SDK call. The parsed value is
        // passed to setAmount unchanged.
        long fen = Long.parseLong(gamePayInfo.getMoney());
        Log.e(TAG, "pay: " );
        this.mActivity=activity;

        DyPayInfo dyPayInfo = new DyPayInfo();
        dyPayInfo.setGameOrderId(orderId);
        dyPayInfo.setAmount(fen);
        dyPayInfo.setRoleId(strCheck(gameInfo.getRoleId()));
        dyPayInfo.setRoleName(strCheck(gameInfo.getRoleName()));
        dyPayInfo.setProductId(strCheck(gamePayInfo.getProductId()));
        dyPayInfo.setProductInro(strCheck(gamePayInfo.getProductName()));
        // Power and turn are always sent as 0 for payments.
        dyPayInfo.setPower(0);
        dyPayInfo.setVip(str2NumWithCheck(gameInfo.getVipLevel()));
        dyPayInfo.setTurn(0);
        dyPayInfo.setZoneId(strCheck(gameInfo.getZoneId()));
        dyPayInfo.setZoneName(strCheck(gameInfo.getZoneName()));
        dyPayInfo.setRoleLevel(str2NumWithCheck(gameInfo.getRoleLevel()));

        DyApiImpl.getDyApi().pay(activity, dyPayInfo, new OnPayCallback() {
            @Override
            public void onPayCallback(PAY_TYPE payType, String s) {
                try {
                    // A code of "0" reports success with an empty string; any other code,
                    // including a missing one, reports failure. If s is not valid JSON, the
                    // exception is caught and the listener is never called.
                    JSONObject jsonObject = new JSONObject(s);
                    String code= jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");

                    if("0".equals(code)){
                        orderGenerateListener.onSuccess("");
                    }else {
                        orderGenerateListener.onFail("msg = "+message+"code = "+code);
                    }
                    Log.i("json","payCallback = "+s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * The type string labels the event: createRole, enterServer, levelUp or exitServer. A null
     * gameInfo yields an all-placeholder record. Otherwise zone, role id and name, level and VIP
     * come from gameInfo through strCheck and str2NumWithCheck. Profession, gender, power, turn
     * and balance are fixed either way.
     */
    private DyRoleInfo roleAdapter(GameInfo gameInfo, String type) {
        DyRoleInfo dyRoleInfo = new DyRoleInfo();
        if (gameInfo == null) {
            dyRoleInfo.setType(type);
            dyRoleInfo.setZoneId("0");
            dyRoleInfo.setZoneName("无");
            dyRoleInfo.setRoleId("0");
            dyRoleInfo.setRoleName("无");
            dyRoleInfo.setProfessionId(0);
            dyRoleInfo.setProfession("无");
            dyRoleInfo.setGender("无");
            dyRoleInfo.setRoleLevel(0);
            dyRoleInfo.setPower(0);
            dyRoleInfo.setVip(0);
            dyRoleInfo.setTurn(0);
            dyRoleInfo.setBalanceId(0);
            dyRoleInfo.setBalanceName("无");
            dyRoleInfo.setBalanceNum(0);

        } else {
            dyRoleInfo.setType(type);
            dyRoleInfo.setZoneId(strCheck(gameInfo.getZoneId()));
            dyRoleInfo.setZoneName(strCheck(gameInfo.getZoneName()));
            dyRoleInfo.setRoleId(strCheck(gameInfo.getRoleId()));
            dyRoleInfo.setRoleName(strCheck(gameInfo.getRoleName()));
            //role
            dyRoleInfo.setProfessionId(0);
            dyRoleInfo.setProfession("无");
            dyRoleInfo.setGender("无");
            //int
            dyRoleInfo.setRoleLevel(str2NumWithCheck(gameInfo.getRoleLevel()));
            dyRoleInfo.setPower(0);
            dyRoleInfo.setVip(str2NumWithCheck(gameInfo.getVipLevel()));
            dyRoleInfo.setTurn(0);
            //money
            dyRoleInfo.setBalanceId(0);
            dyRoleInfo.setBalanceName("无");
            dyRoleInfo.setBalanceNum(0);

        }

        return dyRoleInfo;



    }
    @Override
    public void createRole(Activity activity, GameInfo gameInfo, CreateRoleService.CreateRoleListener createRoleListener) {
        Log.e(TAG, "createRole: " );
        // The game is told of success before the upload, whatever the upload's result. The same
        // holds for setGameInfo and levelUpdate.
        createRoleListener.onSuccess();
        this.mActivity=activity;
        DyApiImpl.getDyApi().uploadRoleInfo(activity, roleAdapter(gameInfo, "createRole"));
    }


    @Override
    public void setGameInfo(Activity activity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener setGameInfoListener) {
        Log.e(TAG, "setGameInfo: " );
        setGameInfoListener.onSuccess();
        this.mActivity=activity;
        DyApiImpl.getDyApi().uploadRoleInfo(activity, roleAdapter(gameInfo, "enterServer"));
    }

    @Override
    public void levelUpdate(Activity activity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener levelUpdateListener) {
        Log.e(TAG, "levelUpdate: " );
        levelUpdateListener.LevelUpdateSuccess();
        this.mActivity=activity;
        DyApiImpl.getDyApi().uploadRoleInfo(activity, roleAdapter(gameInfo, "levelUp"));

    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.e(TAG, "onCreate: " );
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.e(TAG, "onStart: " );

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Log.e(TAG, "onResume: " );
        // Only resume, pause and destroy are forwarded to the SDK; start and stop just log.
        DyApiImpl.getDyApi().onResume(activity);

    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Log.e(TAG, "onPause: " );
        DyApiImpl.getDyApi().onPause(activity);

    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.e(TAG, "onStop: " );

    }

    @Override
    public void onDestory(Activity activity) {
        super.onDestory(activity);
        Log.e(TAG, "onDestory: " );
        DyApiImpl.getDyApi().onFinish(activity);

    }

    @Override
    public void onBackKey(final Activity activity, final OnKeyPress onKeyPress) {
        // Shows the same SDK exit flow as exit, but without the exitServer upload. exitGame runs
        // after finish and before the process is killed.
        DyApiImpl.getDyApi().exist(activity, new OnExitCallback() {
            @Override
            public void onExitCallback(boolean exit) {
                if (exit) {
                    activity.finish();
                    onKeyPress.exitGame();
                    System.exit(0);
                }
            }
        });
        return;
    }

    @Override
    public String getPlatformId() {
        // Also sent as platformId by WuHanMelviLia_CheckToken.
        return "76";
    }

    @Override
    public boolean suportLogoutUI() {
        // Reports that logout UI is supported on this platform.
        return true;
    }
}
