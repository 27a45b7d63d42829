package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.egret.launcher.sysgml.wxapi.WXEntryActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * WeChat login (game's "登录" with the WeChat meta-data): the player's approval in WeChat,
 * WeChat's web API (the stand-in server) for the token and profile, member/wxreg, the game's login;
 * a cancel, an expired token and an unknown code on the way.
 */
public class WeChatLoginTest extends GameHarness {
    /**
     * The profile a kept login reuses; its openid and headimgurl are what member/wxreg is expected
     * to receive.
     */
    private static final String PROFILE = "{\"openid\":\"oWx0001abcd\",\"nickname\":\"阿微\",\"sex\":1,"
            + "\"headimgurl\":\"http://127.0.0.1/a.png\",\"unionid\":\"u1\"}";

    /** The WeChat meta-data of a game that logs in with WeChat, and its app as WeChat knows it. */
    private void useWeChatMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the meta-data bundle in place in Robolectric's package info; every test calls this
        // before launchGame, so the SDK sees the values from the start.
        android.os.Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("MELVILIA_GAME_WEIXIN_APPID", "wx0123456789");
        meta.putString("MELVILIA_GAME_WEIXIN_APPKEY", "wxsecret");
        server.setWeChatApp("wx0123456789", "wxsecret");
    }

    /** What WeChat keeps from an earlier authorization: the profile and the time of the login. */
    private void keepProfile(long secondsAgo) {
        PrefsUtils.putString(game, "wei_xin_json_string", PROFILE);
        // Times are in seconds since the epoch: keepProfile(60) makes the last login a minute old,
        // while 31 days makes it too old.
        PrefsUtils.putLong(game, "last_login_time", System.currentTimeMillis() / 1000 - secondsAgo);
    }

    @Test
    public void anApprovedWeChatLoginReachesTheGame() {
        useWeChatMetaData();
        launchGame();
        pressGameButton(game, "登录");
        String code = server.approveWeChatLogin("oWx0001abcd", "阿微");
        // The code from approveWeChatLogin is the one the server will exchange for a token.
        WXEntryActivity entry = fromWeChat(approved(code)).setup().get();
        assertTrue(entry.isFinishing());

        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject sent = server.received("member/wxreg").get(0);
        assertEquals("oWx0001abcd", sent.optString("openid"));
        assertEquals("阿微", sent.optString("nickname"));
        assertEquals(1, server.received("sns/auth").size());
        // A freshly issued token passes the single sns/auth check, so no refresh is needed.
        assertTrue(server.received("sns/oauth2/refresh_token").isEmpty());
        assertTrue(PrefsUtils.getString(game, "wei_xin_json_string", "").contains("oWx0001abcd"));
    }

    @Test
    public void aKeptWeChatProfileLogsTheGameIn() {
        useWeChatMetaData();
        launchGame();
        // Kept after launchGame but before the button, so the login finds a one-minute-old profile
        // and skips WeChat's token exchange.
        keepProfile(60);
        pressGameButton(game, "登录");

        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject sent = server.received("member/wxreg").get(0);
        assertEquals("oWx0001abcd", sent.optString("openid"));
        assertEquals("http://127.0.0.1/a.png", sent.optString("avatar"));
        assertTrue(server.received("sns/oauth2/access_token").isEmpty());
        // The kept profile goes to member/wxreg; member/login is never called in this path.
        assertTrue(server.received("member/login").isEmpty());
    }

    @Test
    public void aCancelledWeChatAuthorizationFailsTheLogin() {
        useWeChatMetaData();
        launchGame();
        pressGameButton(game, "登录");

        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancel.errStr = "用户取消";
        // setup() runs WXEntryActivity through its lifecycle, which delivers the cancel to the
        // SDK.
        fromWeChat(cancel).setup();

        // The dialog text is "(errCode)errStr", here -2 for ERR_USER_CANCEL.
        assertEquals("(-2)用户取消", shownMessage());
        waitFor("login failure", () -> fansLog().contains("登陆失败 code = -2"));
        assertTrue(server.received("sns/oauth2/access_token").isEmpty());
        assertTrue(server.received("member/wxreg").isEmpty());
        // result:4 never appears, so the game saw no successful login.
        assertFalse(MainActivity.RESULTS.toString().contains("result:4"));
    }

    // ---- rules and branches of WxAuthManager and the WeChat login ----

    @Test
    public void anExpiredTokenIsRefreshedThenTheProfileIsKeptUntilLogout() throws Exception {
        useWeChatMetaData();
        launchGame();
        keepProfile(31L * 24 * 3600);          // kept too long ago: WeChat is asked again
        pressGameButton(game, "登录");
        assertTrue(server.received("member/wxreg").isEmpty());

        // the token runs out before the SDK checks it: the main looper waits while it is issued
        fromWeChat(approved(server.approveWeChatLogin("oWx0001abcd", "阿微"))).create();
        long end = System.currentTimeMillis() + 10000;
        while (server.received("sns/oauth2/access_token").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Tokens expire after being issued, so the SDK's check fails and exactly one refresh_token
        // request must follow.
        server.expireWeChatAccessTokens();

        waitForResult("login:");
        assertEquals("oWx0001abcd", server.received("member/wxreg").get(0).optString("openid"));
        assertEquals(1, server.received("sns/oauth2/refresh_token").size());
        assertTrue(PrefsUtils.getString(game, "wei_xin_json_string", "").contains("阿微"));

        // logging out forgets the profile and, in WeChat mode, does not reopen the SDK's dialog
        pressGameButton(game, "注销");
        waitForResult("logout");
        // Logout resets the kept profile to an empty string.
        assertEquals("", PrefsUtils.getString(game, "wei_xin_json_string", ""));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
    }

    @Test
    public void anUnknownCodeIsRefusedAndNoPlatformLoginFollows() {
        useWeChatMetaData();
        launchGame();
        pressGameButton(game, "登录");
        // "STALE" was never issued by approveWeChatLogin, so the server's token exchange refuses
        // it.
        fromWeChat(approved("STALE")).setup();

        waitFor("error dialog", () -> shownMessage().startsWith("(-6)"));
        assertEquals("(-6)json解析错误", shownMessage());
        waitFor("login failure", () -> fansLog().contains("登陆失败 code = -6"));
        assertEquals("STALE", server.received("sns/oauth2/access_token").get(0).optString("code"));
        assertTrue(server.received("sns/auth").isEmpty());
        assertTrue(server.received("member/wxreg").isEmpty());
    }

    // ---- plumbing: WeChat's answer and what the player sees ----

    private static SendAuth.Resp approved(String code) {
        // errStr stays unset for an approval, and only the code is carried.
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = code;
        return ok;
    }

    /** WeChat hands its answer back as the WeChat app does: an intent for the game's WXEntryActivity. */
    private static ActivityController<WXEntryActivity> fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = answer;
        // send returns false if the message cannot be delivered, which fails the test here rather
        // than later.
        assertTrue(MMessageActV2.send(app, args));
        // getNextStartedActivity also removes the intent from the queue, so each reply is taken
        // once.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, sent);
    }

    private static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string while no dialog has been shown, so waitFor can poll it before the
        // dialog exists.
        return d == null ? "" : ((TextView) view(d, "message_tv")).getText().toString();
    }

    private static String fansLog() {
        StringBuilder sb = new StringBuilder();
        // Joins every FansSDK log message, so tests can search for a line such as "登陆失败 code =
        // -6".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FansSDK")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
