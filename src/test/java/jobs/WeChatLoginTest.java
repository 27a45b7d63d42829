package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.melvilia.gamesdk.account.login.AccountLoginDialog;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import harness.GameHarness;
import org.egret.launcher.sysgml.MainActivity;
import org.egret.launcher.sysgml.wxapi.WXEntryActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 9: WeChat login (game's "登录" with the WeChat meta-data) → member/wxreg → the game's login;
 * WeChat's answers on the way (cancel, token check and refresh, errors).
 */
public class WeChatLoginTest extends GameHarness {
    private static final String PROFILE = "{\"openid\":\"oWx0001abcd\",\"nickname\":\"阿微\",\"sex\":1,"
            + "\"headimgurl\":\"http://127.0.0.1/a.png\",\"unionid\":\"u1\"}";

    private HttpManager realHttp;
    private HttpServer weChat;
    /** WeChat's side: issued codes, tokens (access -> openid), expired access tokens, refresh tokens. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private boolean issueExpired;
    private final List<String> asked = new java.util.ArrayList<>();

    /** The WeChat meta-data of a game that logs in with WeChat. */
    private static void useWeChatMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("MELVILIA_GAME_WEIXIN_APPID", "wx0123456789");
        meta.putString("MELVILIA_GAME_WEIXIN_APPKEY", "wxsecret");
    }

    /** What WeChat keeps from an earlier authorization: the profile and the time of the login. */
    private void keepProfile(long secondsAgo) {
        PrefsUtils.putString2(game, "wei_xin_json_string", PROFILE);
        PrefsUtils.putLong2(game, "last_login_time", System.currentTimeMillis() / 1000 - secondsAgo);
    }

    @Test
    public void aKeptWeChatProfileLogsTheGameIn() {
        useWeChatMetaData();
        launchGame();
        keepProfile(60);
        pressGameButton(game, "登录");

        waitForResult("result:4:");
        waitForResult("login:");
        JSONObject sent = server.received("member/wxreg").get(0);
        assertEquals("oWx0001abcd", sent.optString("openid"));
        assertEquals("阿微", sent.optString("nickname"));
        assertEquals("http://127.0.0.1/a.png", sent.optString("avatar"));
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
        answerFromWeChat(cancel);

        assertEquals("(-2)用户取消", shownMessage());
        waitFor("login failure", () -> fansLog().contains("登陆失败 code = -2"));
        assertTrue(server.received("member/wxreg").isEmpty());
        assertFalse(MainActivity.RESULTS.toString().contains("result:4"));
    }

    // ---- rules and branches of WxAuthManager and the WeChat login ----

    @Test
    public void anApprovedAuthorizationChecksAndRefreshesTheTokenThenKeepsTheProfile() {
        useWeChatMetaData();
        issueExpired = true;
        launchGame();
        keepProfile(31L * 24 * 3600);          // kept too long ago: WeChat is asked again
        pressGameButton(game, "登录");
        assertTrue(server.received("member/wxreg").isEmpty());

        codes.put("CODE1", "oWx0001abcd");
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "CODE1";
        answerFromWeChat(ok);

        waitForResult("login:");
        assertEquals("oWx0001abcd", server.received("member/wxreg").get(0).optString("openid"));
        assertEquals("[/sns/oauth2/access_token, /sns/auth, /sns/oauth2/refresh_token, /sns/userinfo]", asked.toString());
        assertTrue(PrefsUtils.getString2(game, "wei_xin_json_string", "").contains("oWx0001abcd"));

        // logging out forgets the profile and, in WeChat mode, does not reopen the SDK's dialog
        pressGameButton(game, "注销");
        waitForResult("logout");
        assertEquals("", PrefsUtils.getString2(game, "wei_xin_json_string", ""));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
    }

    @Test
    public void aRefusedCodeEndsInAnErrorAndNoPlatformLogin() {
        useWeChatMetaData();
        launchGame();
        pressGameButton(game, "登录");
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "STALE";
        answerFromWeChat(ok);

        waitFor("error dialog", () -> shownMessage().startsWith("(-6)"));
        assertEquals("(-6)json解析错误", shownMessage());
        waitFor("login failure", () -> fansLog().contains("登陆失败 code = -6"));
        assertTrue(server.received("member/wxreg").isEmpty());
    }

    // ---- plumbing: WeChat's answer, what the player sees, and a stand-in for WeChat's web API ----

    private void answerFromWeChat(BaseResp resp) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        waitFor("main looper", () -> true);
    }

    private static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : ((TextView) view(d, "message_tv")).getText().toString();
    }

    private static String fansLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FansSDK")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Before
    public void standInForWeChatApi() throws Exception {
        weChat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        weChat.createContext("/", this::answer);
        weChat.start();
        final String root = "http://127.0.0.1:" + weChat.getAddress().getPort() + "/";
        realHttp = x.http();
        x.Ext.setHttpManager(new Rerouting(realHttp, "https://api.weixin.qq.com/", root));
    }

    @After
    public void stopWeChatApi() {
        x.Ext.setHttpManager(realHttp);
        weChat.stop(0);
    }

    private synchronized void answer(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject out;
        asked.add(ex.getRequestURI().getPath());
        try {
            out = route(ex.getRequestURI().getPath(), q);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private JSONObject route(String path, Map<String, String> q) throws Exception {
        String openid;
        switch (path) {
            case "/sns/oauth2/access_token":
                openid = "wxsecret".equals(q.get("secret")) ? codes.remove(q.get("code")) : null;
                return openid == null ? error(40029, "invalid code") : issue(openid);
            case "/sns/oauth2/refresh_token":
                openid = refreshTokens.get(q.get("refresh_token"));
                issueExpired = false;
                return openid == null ? error(40030, "invalid refresh_token") : issue(openid);
            case "/sns/auth":
                openid = tokens.get(q.get("access_token"));
                return openid != null && openid.equals(q.get("openid")) ? error(0, "ok") : error(42001, "access_token expired");
            case "/sns/userinfo":
                openid = tokens.get(q.get("access_token"));
                return openid != null && openid.equals(q.get("openid")) ? new JSONObject(PROFILE) : error(40001, "invalid credential");
            default:
                return error(404, "not found");
        }
    }

    private JSONObject issue(String openid) throws Exception {
        String access = "AT" + tokens.size() + refreshTokens.size();
        String refresh = "RT" + refreshTokens.size();
        if (!issueExpired) {
            tokens.put(access, openid);
        }
        refreshTokens.put(refresh, openid);
        return new JSONObject().put("access_token", access).put("expires_in", 7200).put("refresh_token", refresh)
                .put("openid", openid).put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    /** Sends requests for WeChat's API host to the stand-in; everything else goes on unchanged. */
    private static final class Rerouting implements HttpManager {
        private final HttpManager real;
        private final String from;
        private final String to;

        Rerouting(HttpManager real, String from, String to) {
            this.real = real;
            this.from = from;
            this.to = to;
        }

        private RequestParams route(RequestParams p) {
            if (p.getUri() != null && p.getUri().startsWith(from)) {
                p.setUri(to + p.getUri().substring(from.length()));
            }
            return p;
        }

        @Override
        public <T> Callback.Cancelable get(RequestParams p, Callback.CommonCallback<T> c) {
            return real.get(route(p), c);
        }

        @Override
        public <T> Callback.Cancelable post(RequestParams p, Callback.CommonCallback<T> c) {
            return real.post(route(p), c);
        }

        @Override
        public <T> Callback.Cancelable request(HttpMethod m, RequestParams p, Callback.CommonCallback<T> c) {
            return real.request(m, route(p), c);
        }

        @Override
        public <T> T getSync(RequestParams p, Class<T> type) throws Throwable {
            return real.getSync(route(p), type);
        }

        @Override
        public <T> T postSync(RequestParams p, Class<T> type) throws Throwable {
            return real.postSync(route(p), type);
        }

        @Override
        public <T> T requestSync(HttpMethod m, RequestParams p, Class<T> type) throws Throwable {
            return real.requestSync(m, route(p), type);
        }

        @Override
        public <T> T requestSync(HttpMethod m, RequestParams p, Callback.TypedCallback<T> c) throws Throwable {
            return real.requestSync(m, route(p), c);
        }
    }
}
