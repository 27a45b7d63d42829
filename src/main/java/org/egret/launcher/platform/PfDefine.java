/*
 * Defines shared constants for the launcher's platform layer: string identifiers for platform
 * actions such as login, payment, role submission, account switching and quitting, plus a
 * mini-package page URL, a branch config file name, the default branch name and a log tag. A
 * consecutive run of int codes from 0 to 9 labels update states, from network loss and patch size,
 * count or merge errors through unzipping to update success.
 */
package org.egret.launcher.platform;

/**
 * Every member is a public static final String or int, so the compiler copies these values into
 * other classes, and changing one requires recompiling them. SwitchType and OutSwitchType share a
 * description, as do QuitType and GameQuitType, but each pair holds distinct values.
 */
public class PfDefine {

    /*登录*/
    public static final String LoginType="login";

    /*登出*/
    public static final String LogoutType="logout";

    /*清缓存*/
    public static final String ClearDirType="clearDir";

    /*提交角色*/
    public static final String SubmitType="submitRoleInfo";

    /*充值*/
    public static final String PayType="pay";

    /*退出游戏*/
    public static final String QuitType="quit";

    /*切换账号*/
    public static final String SwitchType="switchAccount";

    /*创建角色 */
    public static final String CreateType="createRole";

    /*切换客户端*/
    public static final String SwitchClientType="switchClient";

    /*是否激活类型*/
    public static final String ActiveDeviceType="activeDevice";

    /*发送Guid*/
    public static final String SendGuidType="sendGuid";

    /*更新zip*/
    public static final String UpdateZipType="updateZip";

    /*小包页面地址*/
    public static final String miniUrl="https://cdn.game.example/formal/mini/index.html";

    /*小包对应branch配置文件*/
    public static final String branchFileName="branchFile.json";

    /*小包页面正常分支*/
    public static final String normalBranch="normal";

    /*判断是否为刘海屏*/
    public static final String HairSizeType="hairSize";

    /*获取设备信息*/
    public static final String DeviceInfoType="deviceInfo";

    /*其他信息*/
    public static final String OtherInfoType="otherInfo";

    /*切换账号*/
    public static final String OutSwitchType="outSwitch";

    /*HOME键返回*/
    public static final String HomeBackType="homeBack";

    /*退出游戏*/
    public static final String GameQuitType="gameQuit";

    /*日志标签*/
    public static final String LogTitle="sanguo";

    /*网络断开*/
    public static final int netDisconnect=0;

    /*更新zip文件大小不一致*/
    public static final int patchSizeErr=1;

    /*补丁文件个数不一致*/
    public static final int patchCountErr=2;

    /*更新补丁下载*/
    public static final int patchDownSize=3;

    /*补丁文件跟配置文件不一致*/
    public static final int patchMiss=4;

    /*补丁合成错误*/
    public static final int patchException=5;

    /*开始解压缩*/
    public static final int startCompess=6;

    /*文件解压中*/
    public static final int compessFile=7;

    /*解压成功*/
    public static final int compessSuccess=8;

    /*更新成功*/
    public static final int updateSucess=9;
}
