/*
 * Stand-in for the four servers the SDK talks to, run in memory on 127.0.0.1 (JDK HttpServer,
 * port chosen at start):
 *  - the Dy SDK's API server (HttpUrl.HOST / HttpUrl.PAY_HOST + every path of HttpUrl, plus the
 *    pages it hands out: the agreement, the user panel at box_url, the recommend poster and page,
 *    the WeChat H5 pay page);
 *  - the release server's token request (release/token);
 *  - the aggregator server (ml/user/verify, ml/pay/order, ml/sdk/check);
 *  - WeChat's web API (HttpUrl.WX_HOST + sns/...): a login code from the player's approval in the
 *    WeChat app (approveWeChatLogin) for access and refresh tokens, and the player's profile. Its
 *    answers are WeChat's own shape: the fields themselves, or errcode/errmsg.
 * It reads what the SDK sends (form field "params" = JSON, header "headInfo"; the release and
 * aggregator requests as plain form fields) and answers {"code":0,"message":...,"data":...} from
 * that input, or a non-zero code with a message. SMS codes are printed to stdout for the player.
 * The params are signed by the client (SdkSecurity.mapWithSign); the app secret is not known here,
 * so the sign is not checked. Nothing is encrypted either way.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StandInServer {

    // ---- error codes (the SDK switches on 10007 and on the 5000x anti-addiction codes) ----
    static final int E_NAME_TAKEN = 10001;
    static final int E_MISSING = 10002;
    static final int E_BAD_MOBILE = 10003;
    static final int E_NO_ACCOUNT = 10004;
    static final int E_BAD_CODE = 10005;
    static final int E_BAD_PASSWORD = 10006;
    static final int E_MOBILE_TAKEN = 10007;
    static final int E_MOBILE_UNKNOWN = 10008;
    static final int E_NOT_LOGGED_IN = 10009;
    static final int E_BAD_ACTION = 10010;
    static final int E_ALREADY_CERTIFIED = 10011;
    static final int E_BAD_ID_NUMBER = 10012;
    static final int E_SHORT_BALANCE = 20001;
    static final int E_BAD_AMOUNT = 20002;
    static final int E_UNPAID = 20003;
    static final int E_NO_ORDER = 20004;
    static final int E_BAD_COUPON = 20005;
    static final int E_BAD_PAY_TYPE = 20006;
    static final int E_GUEST_TIME_UP = 50000;   // IndulgeDialog: "去实名认证" (with "退出游戏")
    static final int E_MINOR_TIME_UP = 50001;   // IndulgeDialog: "退出游戏"
    static final int E_GUEST_PAY = 50005;       // IndulgeDialog: "去实名认证"
    static final int E_MINOR_PAY = 50006;       // IndulgeDialog: "我知道了"

    private static class Account {
        String userId, username, password, mobile, openid, avatar = "";
        String realName, idNumber;
        LocalDate birth;          // from the ID number at certification; null = not certified
        long platformFen, specialFen;
    }

    private static class Coupon {
        String id, name, owner;
        long balanceFen, minRechargeFen;
        boolean overlay, used;
        long start, end;          // seconds
    }

    private static class Order {
        String orderNum, userId, payType;
        long cashFee, payable;
        int status;               // 1 paid
        List<String> couponIds = new ArrayList<>();
        String month;
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private String root;

    // accounts
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by userId
    private final Map<String, String> tokens = new HashMap<>();            // access_token -> userId
    private final Map<String, String> codes = new HashMap<>();             // mobile|scene -> code
    private final Map<String, String> lastCodes = new HashMap<>();         // mobile -> code
    private final Map<String, long[]> wallets = new HashMap<>();           // username -> {platform, special} fen
    private final List<Coupon> coupons = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, long[]> play = new HashMap<>();              // userId -> {played ms, last seen ms}
    private final Map<String, String> playDay = new HashMap<>();
    private final Set<String> postersShown = new HashSet<>();             // userId|day
    private int nextUserId = 10001;
    private int nextSeq = 1;
    private String lastOrderNum;

    // release + aggregator
    private final Map<String, String> releaseSessions = new HashMap<>();   // sessionId -> uid
    private final Map<String, String> mlUsers = new HashMap<>();           // channel:uid -> aggregator uid
    private final Set<String> mlVerifiedUids = new HashSet<>();
    private final String signSecret = Long.toHexString(random.nextLong());

    // WeChat's web API
    private static final int WX_TOKEN_SECONDS = 7200;
    private String wxAppId, wxSecret;                                      // the game's app as WeChat knows it
    private final Map<String, String> wxNicknames = new HashMap<>();       // openid -> nickname
    private final Map<String, String> wxCodes = new HashMap<>();           // code -> openid
    private final Map<String, String> wxAccess = new HashMap<>();          // access_token -> openid
    private final Map<String, Long> wxAccessUntil = new HashMap<>();       // access_token -> expiry (ms)
    private final Map<String, String> wxRefresh = new HashMap<>();         // refresh_token -> openid

    // settings
    private int payType = 1;
    private String notice = "";
    private String updateUrl = "";
    private long playLimitMillis = 90 * 60 * 1000L;
    private String customerServiceNum = "400-820-0000";

    // what arrived
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, List<JSONObject>> receivedHeads = new HashMap<>();

    // =====================================================================================
    // API for the runner and the tests
    // =====================================================================================

    public static StandInServer start() {
        StandInServer s = new StandInServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s.new Dispatcher());
        s.server.start();
        s.root = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        System.out.println("[StandInServer] listening at " + s.root);
        return s;
    }

    /** "http://127.0.0.1:<port>/" */
    public String url() {
        return root;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** An account that already exists on the server (a player who registered earlier); returns its userId. */
    public synchronized String addAccount(String username, String password, String mobile) {
        return newAccount(username, password, mobile).userId;
    }

    /** member/pay_type answers this: 1 opens cashier PA, anything else PB. */
    public synchronized void setPayType(int type) {
        payType = type;
    }

    /** Coin balances (yuan) of an account, by its username (a phone account's username is its number). */
    public synchronized void setCoins(String username, double platformYuan, double specialYuan) {
        wallets.put(username, new long[]{Math.round(platformYuan * 100), Math.round(specialYuan * 100)});
    }

    /** {platform, special} coin balances in yuan. */
    public synchronized double[] coins(String username) {
        long[] w = wallet(username);
        return new double[]{w[0] / 100.0, w[1] / 100.0};
    }

    /** Gives the account a coupon worth balanceYuan, usable from minRechargeYuan; returns its id. */
    public synchronized String addCoupon(String username, String name, double balanceYuan, double minRechargeYuan, boolean overlay) {
        Coupon c = new Coupon();
        c.id = "C" + (nextSeq++);
        c.owner = username;
        c.name = name;
        c.balanceFen = Math.round(balanceYuan * 100);
        c.minRechargeFen = Math.round(minRechargeYuan * 100);
        c.overlay = overlay;
        c.start = System.currentTimeMillis() / 1000;
        c.end = c.start + 30L * 24 * 3600;
        coupons.add(c);
        return c.id;
    }

    /** What the aggregator's periodic check (ml/sdk/check) answers; null or "" for none. */
    public synchronized void setCheck(String notice, String updateUrl) {
        this.notice = notice == null ? "" : notice;
        this.updateUrl = updateUrl == null ? "" : updateUrl;
    }

    /** Daily play time allowed to minors and to players not yet certified (default 90 min). */
    public synchronized void setPlayLimitSeconds(long seconds) {
        playLimitMillis = seconds * 1000L;
    }

    /** The last SMS code sent to the number, or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The number of the last order placed (order/place). */
    public synchronized String lastOrderNum() {
        return lastOrderNum;
    }

    /** The payment channel (Alipay / WeChat) reports the order paid. */
    public synchronized void markPaid(String orderNum) {
        Order o = orders.get(orderNum);
        if (o != null) {
            settle(o);
        }
    }

    /** The game's app as registered with WeChat: the app id and secret its meta-data gives. */
    public synchronized void setWeChatApp(String appId, String secret) {
        wxAppId = appId;
        wxSecret = secret;
    }

    /**
     * The player approves the game's login in the WeChat app: returns the code WeChat hands back to
     * the game's WXEntryActivity, good once.
     */
    public synchronized String approveWeChatLogin(String openid, String nickname) {
        wxNicknames.put(openid, nickname);
        String code = randomToken();
        wxCodes.put(code, openid);
        return code;
    }

    /** The WeChat access tokens issued so far run out, as two hours passing would. */
    public synchronized void expireWeChatAccessTokens() {
        wxAccessUntil.replaceAll((token, until) -> 0L);
    }

    /**
     * What reached the server on a path ("member/login", "release/token", "ml/pay/order", ...):
     * the Dy API's params JSON, or the form fields of the release and aggregator requests.
     */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> l = received.get(path);
        return l == null ? new ArrayList<JSONObject>() : new ArrayList<>(l);
    }

    /** The decoded headInfo content sent with each request on a path (empty JSON if none). */
    public synchronized List<JSONObject> receivedHeadInfo(String path) {
        List<JSONObject> l = receivedHeads.get(path);
        return l == null ? new ArrayList<JSONObject>() : new ArrayList<>(l);
    }

    // =====================================================================================
    // HTTP plumbing
    // =====================================================================================

    private static class Reply {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply reply;
            try {
                String path = ex.getRequestURI().getPath();
                while (path.startsWith("/")) {
                    path = path.substring(1);
                }
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), form);
                String body = readBody(ex.getRequestBody());
                JSONObject jsonBody = null;
                if (body.trim().startsWith("{")) {
                    jsonBody = new JSONObject(body);
                } else {
                    parseForm(body, form);
                }
                JSONObject params;
                if (form.containsKey("params")) {
                    params = new JSONObject(form.get("params"));
                } else if (jsonBody != null) {
                    params = jsonBody;
                } else {
                    params = new JSONObject();
                    for (Map.Entry<String, String> e : form.entrySet()) {
                        params.put(e.getKey(), e.getValue());
                    }
                }
                JSONObject head = headInfo(ex.getRequestHeaders().getFirst("headInfo"));
                synchronized (StandInServer.this) {
                    record(received, path, params);
                    record(receivedHeads, path, head);
                    reply = route(path, params, head, form);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = json(fail(500, "服务器内部错误: " + e));
                reply.status = 500;
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        }
    }

    private static void record(Map<String, List<JSONObject>> store, String path, JSONObject o) {
        List<JSONObject> l = store.get(path);
        if (l == null) {
            l = new ArrayList<>();
            store.put(path, l);
        }
        l.add(o);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** headInfo = {"content": "<JSON of the common header map>"} */
    private static JSONObject headInfo(String raw) {
        if (raw == null) {
            return new JSONObject();
        }
        try {
            // header bytes arrive as ISO-8859-1 chars; the client wrote UTF-8
            String text = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            JSONObject outer = new JSONObject(text);
            return new JSONObject(outer.optString("content", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    private static JSONObject ok(String message, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("message", message);
        o.put("data", data == null ? new JSONObject() : data);
        return o;
    }

    private static JSONObject fail(int code, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("message", message);
        } catch (Exception ignored) {
        }
        return o;
    }

    private static Reply json(JSONObject o) {
        return new Reply("application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply("text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Reply route(String path, JSONObject p, JSONObject head, Map<String, String> query) throws Exception {
        switch (path) {
            case "member/reg": return json(register(p, head));
            case "member/login": return json(login(p, head));
            case "member/mobilereg": return json(mobileRegister(p, head));
            case "member/retriepasswd": return json(resetPassword(p));
            case "member/sendcode": return json(sendCode(p));
            case "member/wxreg": return json(wxRegister(p, head));
            case "member/info": return json(memberInfo(p));
            case "member/certif": return json(certify(p));
            case "member/gamehandle": return json(gameHandle(p));
            case "member/equip": return json(ok("设备信息已记录", null));
            case "logapp/putlog": return json(ok("日志已记录", null));
            case "sys/globalconf": return json(globalConf());
            case "games/popup_recommend": return json(popupRecommend(p, head));
            case "member/get_statistic_nums": return json(statisticNums(p));
            case "member/pay_type": return json(payTypeOf(p));
            case "order/place": return json(placeOrder(p));
            case "order/paystate": return json(payState(p));
            case "order/real_verify": return json(realVerify(p));
            case "member/pay_coupon_optimal": return json(coinBalances(p));
            case "member/pay_coupons": return json(couponList(p));
            case "games/play_heart": return json(playHeart(p));
            case "html/xieyi":
            case "html/xieyi/": return html(agreementPage());
            case "box":
            case "box/": return html(panelPage(query));
            case "games/poster.png": return new Reply("image/png", posterPng(240, 320));
            case "games/detail": return html(gamePage(query));
            case "pay/wxh5": return html(wxH5Page(query));
            case "release/token": return json(releaseToken(p));
            case "ml/user/verify": return json(mlVerify(p));
            case "ml/pay/order": return json(mlOrder(p));
            case "ml/sdk/check": return json(ok("ok", new JSONObject().put("notice", notice).put("updateUrl", updateUrl)));
            case "sns/oauth2/access_token": return json(wxAccessToken(p));
            case "sns/oauth2/refresh_token": return json(wxRefreshToken(p));
            case "sns/auth": return json(wxAuth(p));
            case "sns/userinfo": return json(wxUserInfo(p));
            default:
                Reply r = json(fail(404, "接口不存在: " + path));
                r.status = 404;
                return r;
        }
    }

    // =====================================================================================
    // accounts
    // =====================================================================================

    private Account byName(String username) {
        for (Account a : accounts.values()) {
            if (username.equals(a.username)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byOpenid(String openid) {
        for (Account a : accounts.values()) {
            if (openid.equals(a.openid)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String username, String password, String mobile) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.username = username;
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
        accounts.put(a.userId, a);
        return a;
    }

    private static boolean validMobile(String m) {
        return m.matches("1\\d{10}");
    }

    private static int age(Account a) {
        return a.birth == null ? 0 : Period.between(a.birth, LocalDate.now()).getYears();
    }

    private static boolean adult(Account a) {
        return a.birth != null && age(a) >= 18;
    }

    /** The login result: what UserSession.saveLoginResult reads. */
    private JSONObject session(Account a, JSONObject head) throws Exception {
        String token = randomToken();
        tokens.put(token, a.userId);
        long[] pl = playState(a.userId);
        pl[1] = System.currentTimeMillis();   // play time counts from the login
        return userData(a, token, gameId(head));
    }

    private JSONObject userData(Account a, String token, String gameId) throws Exception {
        JSONObject d = new JSONObject();
        d.put("userId", a.userId);
        d.put("username", a.username);
        d.put("mobile", a.mobile);
        d.put("certif", a.birth == null ? 0 : 1);
        d.put("age", age(a));
        d.put("avatar", a.avatar);
        d.put("access_token", token);
        d.put("game_id", gameId);
        d.put("box_url", root + "box/?userKey=" + a.userId);
        return d;
    }

    /** The game's id on the platform is the app id the SDK reports in headInfo. */
    private static String gameId(JSONObject head) {
        String appId = str(head, "appId");
        return appId.isEmpty() ? "1" : appId;
    }

    private Account user(JSONObject p, String key) {
        String id = str(p, key);
        return accounts.get(id);
    }

    private JSONObject register(JSONObject p, JSONObject head) throws Exception {
        String username = str(p, "username").trim();
        String password = str(p, "passwd");
        if (username.isEmpty() || password.isEmpty()) {
            return fail(E_MISSING, "用户名和密码不能为空");
        }
        if (byName(username) != null || byMobile(username) != null) {
            return fail(E_NAME_TAKEN, "用户名已存在");
        }
        return ok("注册成功", session(newAccount(username, password, ""), head));
    }

    private JSONObject login(JSONObject p, JSONObject head) throws Exception {
        String action = str(p, "action");
        if ("account".equals(action)) {
            String username = str(p, "username").trim();
            Account a = byName(username);
            if (a == null && validMobile(username)) {
                a = byMobile(username);
            }
            if (a == null) {
                return fail(E_NO_ACCOUNT, "账号不存在");
            }
            if (a.password == null || !a.password.equals(str(p, "passwd"))) {
                return fail(E_BAD_PASSWORD, "密码错误");
            }
            return ok("登录成功", session(a, head));
        }
        if ("mobile".equals(action) || "mob".equals(action)) {
            String mobile = str(p, "mobile").trim();
            if (!validMobile(mobile)) {
                return fail(E_BAD_MOBILE, "手机号格式错误");
            }
            if ("mobile".equals(action) && !takeCode(mobile, "login", str(p, "verifyCode"))) {
                return fail(E_BAD_CODE, "验证码错误");
            }
            Account a = byMobile(mobile);
            if (a == null) {
                a = newAccount(mobile, null, mobile);   // first login by number opens the account
            }
            return ok("登录成功", session(a, head));
        }
        return fail(E_BAD_ACTION, "不支持的登录方式");
    }

    private JSONObject mobileRegister(JSONObject p, JSONObject head) throws Exception {
        String mobile = str(p, "mobile").trim();
        String password = str(p, "passwd");
        if (!validMobile(mobile)) {
            return fail(E_BAD_MOBILE, "手机号格式错误");
        }
        if (password.isEmpty()) {
            return fail(E_MISSING, "密码不能为空");
        }
        if (byMobile(mobile) != null || byName(mobile) != null) {
            return fail(E_MOBILE_TAKEN, "该手机号已注册");
        }
        if (!takeCode(mobile, "register", str(p, "verifyCode"))) {
            return fail(E_BAD_CODE, "验证码错误");
        }
        return ok("注册成功", session(newAccount(mobile, password, mobile), head));
    }

    private JSONObject resetPassword(JSONObject p) throws Exception {
        String mobile = str(p, "mobile").trim();
        String password = str(p, "passwd");
        Account a = byMobile(mobile);
        if (a == null) {
            return fail(E_MOBILE_UNKNOWN, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return fail(E_MISSING, "密码不能为空");
        }
        if (!takeCode(mobile, "findPasswd", str(p, "verifyCode"))) {
            return fail(E_BAD_CODE, "验证码错误");
        }
        a.password = password;
        return ok("密码修改成功", null);
    }

    private JSONObject sendCode(JSONObject p) throws Exception {
        String mobile = str(p, "mobile").trim();
        String scene = str(p, "scene");
        if (!validMobile(mobile)) {
            return fail(E_BAD_MOBILE, "手机号格式错误");
        }
        boolean known = byMobile(mobile) != null;
        if ("register".equals(scene)) {
            if (known || byName(mobile) != null) {
                return fail(E_MOBILE_TAKEN, "该手机号已注册");
            }
        } else if ("findPasswd".equals(scene)) {
            if (!known) {
                return fail(E_MOBILE_UNKNOWN, "该手机号未注册");
            }
        } else if (!"login".equals(scene)) {
            return fail(E_BAD_ACTION, "不支持的验证码场景");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + scene, code);
        lastCodes.put(mobile, code);
        System.out.println("[StandInServer] SMS to " + mobile + " (" + scene + "): " + code);
        return ok("验证码已发送", null);
    }

    /** A code is good once, for the number and scene it was sent for. */
    private boolean takeCode(String mobile, String scene, String code) {
        String key = mobile + "|" + scene;
        String sent = codes.get(key);
        if (sent == null || !sent.equals(code.trim())) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private JSONObject wxRegister(JSONObject p, JSONObject head) throws Exception {
        String openid = str(p, "openid");
        if (openid.isEmpty()) {
            return fail(E_MISSING, "缺少openid");
        }
        Account a = byOpenid(openid);
        if (a == null) {
            String name = "wx_" + (openid.length() > 8 ? openid.substring(openid.length() - 8) : openid);
            a = newAccount(name, null, "");
            a.openid = openid;
        }
        a.avatar = str(p, "avatar");
        return ok("登录成功", session(a, head));
    }

    private JSONObject memberInfo(JSONObject p) throws Exception {
        String token = str(p, "access_token");
        Account a = accounts.get(tokens.get(token));
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        String appId = str(p, "app_id");
        return ok("ok", userData(a, token, appId.isEmpty() ? "1" : appId));
    }

    private JSONObject certify(JSONObject p) throws Exception {
        Account a = user(p, "userKey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        if (a.birth != null) {
            return fail(E_ALREADY_CERTIFIED, "该账号已实名认证");
        }
        String name = str(p, "name").trim();
        String id = str(p, "authCode").trim().toUpperCase();
        if (name.isEmpty()) {
            return fail(E_MISSING, "请输入真实姓名");
        }
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dX]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (Exception ignored) {
            }
        }
        if (birth == null || birth.isAfter(LocalDate.now())) {
            return fail(E_BAD_ID_NUMBER, "身份证号码格式错误");
        }
        a.realName = name;
        a.idNumber = id;
        a.birth = birth;
        return ok("实名认证成功", new JSONObject().put("real", 1).put("age", age(a)));
    }

    private JSONObject gameHandle(JSONObject p) throws Exception {
        if (user(p, "userKey") == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        return ok("角色信息已更新", null);
    }

    private JSONObject globalConf() throws Exception {
        return ok("ok", new JSONObject().put("customerServiceNum", customerServiceNum));
    }

    /** One poster per player and day (the player is the headInfo's userKey). */
    private JSONObject popupRecommend(JSONObject p, JSONObject head) throws Exception {
        String key = str(head, "userKey") + "|" + LocalDate.now();
        String game = str(p, "game_id");
        if (postersShown.contains(key)) {
            return ok("暂无推荐", null);
        }
        postersShown.add(key);
        String q = "?game_id=" + URLEncoder.encode(game, "UTF-8");
        return ok("ok", new JSONObject()
                .put("poster_url", root + "games/poster.png" + q)
                .put("jump_url", root + "games/detail" + q));
    }

    private JSONObject statisticNums(JSONObject p) throws Exception {
        Account a = user(p, "userkey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        return ok("ok", new JSONObject()
                .put("gift_pack_nums", usableCoupons(a.username).size())
                .put("content_nums", 0)
                .put("notice_nums", 0)
                .put("message_nums", 0)
                .put("game_zone_nums", 0));
    }

    // =====================================================================================
    // pay
    // =====================================================================================

    private long[] wallet(String username) {
        long[] w = wallets.get(username);
        if (w == null) {
            w = new long[2];
            wallets.put(username, w);
        }
        return w;
    }

    private List<Coupon> usableCoupons(String username) {
        List<Coupon> l = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Coupon c : coupons) {
            if (c.owner.equals(username) && !c.used && c.end > now) {
                l.add(c);
            }
        }
        return l;
    }

    private JSONObject payTypeOf(JSONObject p) throws Exception {
        if (user(p, "userKey") == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        return ok("ok", new JSONObject().put("pay_type", payType));
    }

    private JSONObject coinBalances(JSONObject p) throws Exception {
        Account a = user(p, "userKey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        long[] w = wallet(a.username);
        return ok("ok", new JSONObject().put("platform_coins", w[0] / 100.0).put("special_coins", w[1] / 100.0));
    }

    private JSONObject couponList(JSONObject p) throws Exception {
        Account a = user(p, "userKey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        JSONArray arr = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (Coupon c : usableCoupons(a.username)) {
            arr.put(new JSONObject()
                    .put("id", c.id)
                    .put("name", c.name)
                    .put("amount", c.balanceFen / 100.0)
                    .put("balance", yuan(c.balanceFen))
                    .put("start_time", c.start)
                    .put("end_time", c.end)
                    .put("mini_recharge", yuan(c.minRechargeFen))
                    .put("overlay", c.overlay ? 1 : 0)
                    .put("split", 0)
                    .put("status", 1)
                    .put("rest_time", (int) (c.end - now)));
        }
        JSONObject o = new JSONObject();
        o.put("code", 0);
        o.put("message", "ok");
        o.put("data", arr);
        return o;
    }

    private static String yuan(long fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.valueOf(fen / 100.0);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private JSONObject placeOrder(JSONObject p) throws Exception {
        Account a = user(p, "userKey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        String type = str(p, "payType").toUpperCase();
        if (!type.equals("ALIPAY") && !type.equals("WEIXIN") && !type.equals("SPECIAL") && !type.equals("PLATFORM")) {
            return fail(E_BAD_PAY_TYPE, "不支持的支付方式");
        }
        long cashFee = parseLong(str(p, "cashFee"));
        if (cashFee <= 0) {
            return fail(E_BAD_AMOUNT, "支付金额错误");
        }
        Order o = new Order();
        long discount = 0;
        String ids = str(p, "coupon_ids");
        if (!ids.isEmpty()) {
            JSONArray arr = new JSONArray(ids);
            List<Coupon> usable = usableCoupons(a.username);
            for (int i = 0; i < arr.length(); i++) {
                Coupon c = null;
                for (Coupon u : usable) {
                    if (u.id.equals(arr.optString(i))) {
                        c = u;
                    }
                }
                if (c == null || cashFee < c.minRechargeFen || (arr.length() > 1 && !c.overlay)) {
                    return fail(E_BAD_COUPON, "优惠券不可用");
                }
                discount += c.balanceFen;
                o.couponIds.add(c.id);
            }
        }
        o.orderNum = "DY" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextSeq++);
        o.userId = a.userId;
        o.payType = type;
        o.cashFee = cashFee;
        o.payable = Math.max(0, cashFee - discount);
        o.month = LocalDate.now().toString().substring(0, 7);
        JSONObject d = new JSONObject().put("orderNum", o.orderNum).put("amount", o.payable);
        if (type.equals("SPECIAL") || type.equals("PLATFORM")) {
            long[] w = wallet(a.username);
            int k = type.equals("PLATFORM") ? 0 : 1;
            if (w[k] < o.payable) {
                return fail(E_SHORT_BALANCE, (k == 0 ? "平台币" : "专用币") + "余额不足");
            }
            w[k] -= o.payable;
        }
        orders.put(o.orderNum, o);
        lastOrderNum = o.orderNum;
        if (type.equals("SPECIAL") || type.equals("PLATFORM") || o.payable == 0) {
            settle(o);
            return ok("支付成功", d.put("payStatus", 1).put("payString", ""));
        }
        String payString = type.equals("ALIPAY") ? alipayOrderString(o, str(p, "productIntro"))
                : root + "pay/wxh5?orderNum=" + o.orderNum;
        return ok("下单成功", d.put("payStatus", 0).put("payString", payString));
    }

    private void settle(Order o) {
        if (o.status == 1) {
            return;
        }
        o.status = 1;
        for (Coupon c : coupons) {
            if (o.couponIds.contains(c.id)) {
                c.used = true;
            }
        }
    }

    /** An app-pay order string as Alipay's SDK takes it (unsigned: the Alipay stand-in checks no sign). */
    private String alipayOrderString(Order o, String subject) throws Exception {
        JSONObject biz = new JSONObject()
                .put("out_trade_no", o.orderNum)
                .put("total_amount", String.format("%.2f", o.payable / 100.0))
                .put("subject", subject.isEmpty() ? "充值" : subject)
                .put("product_code", "QUICK_MSECURITY_PAY");
        // Besides the missing sign, this string has no sign_type either, and a real Alipay app-pay
        // string carries both. The app_id is a fixed value here rather than one taken from the
        // game.
        Map<String, String> m = new TreeMap<>();
        m.put("app_id", "2021000000000000");
        m.put("biz_content", biz.toString());
        m.put("charset", "utf-8");
        m.put("method", "alipay.trade.app.pay");
        m.put("notify_url", root + "pay/notify");
        m.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("version", "1.0");
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return encoded.toString();
    }

    private JSONObject payState(JSONObject p) throws Exception {
        Order o = orders.get(str(p, "orderNum"));
        if (o == null) {
            return fail(E_NO_ORDER, "订单不存在");
        }
        if (o.status != 1) {
            return fail(E_UNPAID, "订单未支付");
        }
        return ok("支付成功", new JSONObject().put("orderNum", o.orderNum).put("payStatus", 1));
    }

    /** Minors' pay limits by age: under 8 none; 8-15 50 yuan a time, 200 a month; 16-17 100 / 400. */
    private JSONObject realVerify(JSONObject p) throws Exception {
        Account a = user(p, "userKey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        long amount = parseLong(str(p, "order_amount"));
        if (amount <= 0) {
            return fail(E_BAD_AMOUNT, "支付金额错误");
        }
        if (a.birth == null) {
            return fail(E_GUEST_PAY, "根据国家规定，未实名认证的用户不能充值，请先完成实名认证");
        }
        int age = age(a);
        if (age >= 18) {
            return ok("ok", null);
        }
        if (age < 8) {
            return fail(E_MINOR_PAY, "根据国家规定，未满8周岁的用户不能充值");
        }
        long single = age < 16 ? 5000 : 10000;
        long monthly = age < 16 ? 20000 : 40000;
        String month = LocalDate.now().toString().substring(0, 7);
        long spent = 0;
        for (Order o : orders.values()) {
            if (o.userId.equals(a.userId) && o.status == 1 && month.equals(o.month)) {
                spent += o.payable;
            }
        }
        String band = age < 16 ? "8周岁以上未满16周岁" : "16周岁以上未满18周岁";
        if (amount > single) {
            return fail(E_MINOR_PAY, "根据国家规定，" + band + "的用户单次充值不得超过" + single / 100 + "元");
        }
        if (spent + amount > monthly) {
            return fail(E_MINOR_PAY, "根据国家规定，" + band + "的用户每月充值不得超过" + monthly / 100 + "元");
        }
        return ok("ok", null);
    }

    // =====================================================================================
    // anti-addiction
    // =====================================================================================

    private long[] playState(String userId) {
        String today = LocalDate.now().toString();
        long[] s = play.get(userId);
        if (s == null || !today.equals(playDay.get(userId))) {
            s = new long[2];
            play.put(userId, s);
            playDay.put(userId, today);
        }
        return s;
    }

    /**
     * Counts the time between a player's heartbeats (from the login on; a gap over 6 minutes,
     * one missed 5-minute beat, counts as away) and refuses players who are not certified adults
     * once the day's limit is used up.
     */
    private JSONObject playHeart(JSONObject p) throws Exception {
        Account a = user(p, "userKey");
        if (a == null) {
            return fail(E_NOT_LOGGED_IN, "请先登录");
        }
        long now = System.currentTimeMillis();
        long[] s = playState(a.userId);
        if (s[1] > 0 && now - s[1] <= 6 * 60 * 1000L) {
            s[0] += now - s[1];
        }
        s[1] = now;
        JSONObject d = new JSONObject().put("play_time", s[0] / 1000);
        if (adult(a)) {
            return ok("ok", d);
        }
        if (s[0] >= playLimitMillis) {
            if (a.birth == null) {
                return fail(E_GUEST_TIME_UP, "您尚未实名认证，今日的体验时间已用完，请完成实名认证后继续游戏");
            }
            return fail(E_MINOR_TIME_UP, "根据国家防沉迷规定，您今日的游戏时间已用完，请注意休息");
        }
        return ok("ok", d.put("remain_time", (playLimitMillis - s[0]) / 1000));
    }

    // =====================================================================================
    // release server + aggregator server
    // =====================================================================================

    private JSONObject releaseToken(JSONObject p) throws Exception {
        String uid = str(p, "uid");
        if (!accounts.containsKey(uid)) {
            return fail(1, "用户不存在");
        }
        String sessionId = randomToken();
        releaseSessions.put(sessionId, uid);
        return ok("ok", new JSONObject().put("sessionId", sessionId));
    }

    private JSONObject mlVerify(JSONObject p) throws Exception {
        String uid = releaseSessions.get(str(p, "sessionId"));
        if (uid == null) {
            return fail(1, "会话无效，请重新登录");
        }
        String key = str(p, "channel") + ":" + uid;
        String mlUid = mlUsers.get(key);
        if (mlUid == null) {
            mlUid = String.valueOf(900001 + mlUsers.size());
            mlUsers.put(key, mlUid);
        }
        mlVerifiedUids.add(uid);
        String token = Long.toHexString(random.nextLong());
        return ok("ok", new JSONObject()
                .put("uid", mlUid)
                .put("token", token)
                .put("extData", new JSONObject().put("uid", uid)));
    }

    private JSONObject mlOrder(JSONObject p) throws Exception {
        String uid = str(p, "uid");
        if (!mlVerifiedUids.contains(uid)) {
            return fail(1, "用户未登录");
        }
        long price = parseLong(str(p, "price"));
        if (price <= 0) {
            return fail(1, "金额错误");
        }
        String orderId = "ML" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextSeq++);
        String sign = md5(orderId + "|" + uid + "|" + price + "|" + str(p, "appId") + "|" + signSecret);
        return ok("ok", new JSONObject()
                .put("orderId", orderId)
                .put("extension", new JSONObject().put("sign", sign).toString()));
    }

    private String randomToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String md5(String s) throws Exception {
        byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // =====================================================================================
    // WeChat's web API
    // =====================================================================================

    private JSONObject wxAccessToken(JSONObject p) throws Exception {
        if (wxAppId == null || !wxAppId.equals(str(p, "appid"))) {
            return wxError(40013, "invalid appid");
        }
        if (!wxSecret.equals(str(p, "secret"))) {
            return wxError(40125, "invalid appsecret");
        }
        // The code is spent here, so it works once, as WeChat's codes do. It is spent only after
        // the appid and secret checks pass, so a request refused for either of those leaves the
        // code usable. Unlike WeChat, a code from approveWeChatLogin never lapses with time. The
        // grant_type field is never read, while WeChat requires grant_type=authorization_code.
        String openid = wxCodes.remove(str(p, "code"));
        if (openid == null) {
            return wxError(40029, "invalid code");
        }
        String refresh = randomToken();
        wxRefresh.put(refresh, openid);
        return wxGrant(openid, refresh);
    }

    private JSONObject wxRefreshToken(JSONObject p) throws Exception {
        if (wxAppId == null || !wxAppId.equals(str(p, "appid"))) {
            return wxError(40013, "invalid appid");
        }
        String refresh = str(p, "refresh_token");
        // Refresh tokens here never run out, and the answer hands back the same refresh token it
        // was given. WeChat's refresh tokens last thirty days. The grant_type field is not read
        // either, while WeChat requires grant_type=refresh_token.
        String openid = wxRefresh.get(refresh);
        if (openid == null) {
            return wxError(40030, "invalid refresh_token");
        }
        return wxGrant(openid, refresh);
    }

    /** A new access token for the openid, good for two hours. */
    private JSONObject wxGrant(String openid, String refresh) throws Exception {
        String access = randomToken();
        wxAccess.put(access, openid);
        wxAccessUntil.put(access, System.currentTimeMillis() + WX_TOKEN_SECONDS * 1000L);
        return new JSONObject().put("access_token", access).put("expires_in", WX_TOKEN_SECONDS)
                .put("refresh_token", refresh).put("openid", openid).put("scope", "snsapi_userinfo");
    }

    /** The refusal of an access token that is not the openid's or has run out; null for a good one. */
    private JSONObject wxBadToken(JSONObject p) throws Exception {
        String access = str(p, "access_token");
        if (!str(p, "openid").equals(wxAccess.get(access))) {
            return wxError(40001, "invalid credential, access_token is invalid");
        }
        if (wxAccessUntil.get(access) < System.currentTimeMillis()) {
            return wxError(42001, "access_token expired");
        }
        return null;
    }

    private JSONObject wxAuth(JSONObject p) throws Exception {
        JSONObject bad = wxBadToken(p);
        return bad != null ? bad : wxError(0, "ok");
    }

    private JSONObject wxUserInfo(JSONObject p) throws Exception {
        JSONObject bad = wxBadToken(p);
        if (bad != null) {
            return bad;
        }
        String openid = str(p, "openid");
        // The profile carries only openid, nickname, sex, headimgurl and unionid, with sex always
        // 0 and headimgurl always empty. WeChat's profile also gives province, city, country and
        // privilege.
        return new JSONObject().put("openid", openid).put("nickname", wxNicknames.get(openid)).put("sex", 0)
                .put("headimgurl", "").put("unionid", "u_" + openid);
    }

    private static JSONObject wxError(int code, String message) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    // =====================================================================================
    // pages and the poster
    // =====================================================================================

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;padding:12px\">"
                + "<h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private String agreementPage() {
        return page("用户服务协议",
                "<p>一、本协议是您与平台之间就账号注册、登录、充值及游戏服务所订立的协议。</p>"
                        + "<p>二、您应使用真实身份信息完成实名认证。未满18周岁的用户，游戏时间与充值金额受国家防沉迷规定限制。</p>"
                        + "<p>三、请妥善保管账号与密码，因您自身原因造成的损失由您自行承担。</p>"
                        + "<p>四、平台依法保护您的个人信息，仅在提供服务所必需的范围内使用。</p>");
    }

    private String panelPage(Map<String, String> q) {
        Account a = accounts.get(q.get("userKey"));
        if (a == null) {
            return page("用户中心", "<p>请先登录</p>");
        }
        String tab = q.get("tab") == null ? "1" : q.get("tab");
        long[] w = wallet(a.username);
        StringBuilder b = new StringBuilder();
        b.append("<p>账号：").append(esc(a.username)).append("</p>");
        b.append("<p>实名认证：").append(a.birth == null ? "未认证" : "已认证").append("</p>");
        b.append("<p>平台币：").append(yuan(w[0])).append("元　专用币：").append(yuan(w[1])).append("元</p>");
        if ("3".equals(tab)) {
            b.append("<p><button onclick=\"melvilia.payVerifyRealName(600)\">充值6元专用币</button></p>");
            b.append("<p id=\"verify\"></p>");
        } else {
            b.append("<p>可用优惠券：").append(usableCoupons(a.username).size()).append("张</p>");
        }
        b.append("<p><button onclick=\"melvilia.switchAccount()\">切换账号</button></p>");
        b.append("<p style=\"color:#999\">SDK <span id=\"v\">").append(esc(q.get("version_name"))).append("</span></p>");
        b.append("<script>function onPayVerifySuccess(){document.getElementById('verify').innerText='额度校验通过';}"
                + "try{document.getElementById('v').innerText=melvilia.getVersionName();}catch(e){}</script>");
        return page("用户中心", b.toString());
    }

    private String gamePage(Map<String, String> q) {
        return page("游戏推荐", "<img src=\"" + root + "games/poster.png\" style=\"width:100%\">"
                + "<p>游戏编号：" + esc(q.get("game_id")) + "</p>");
    }

    private String wxH5Page(Map<String, String> q) {
        Order o = orders.get(q.get("orderNum"));
        if (o == null) {
            return page("微信支付", "<p id=\"111\">订单不存在</p>");
        }
        String scheme = "weixin://wap/pay?prepayid=" + o.orderNum + "&package=" + o.payable;
        return page("微信支付", "<p id=\"111\">正在打开微信支付…</p>"
                + "<script>location.href='" + scheme + "';</script>");
    }

    /** A small PNG drawn here: solid blue with a light band across the middle. */
    static byte[] posterPng(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, y > h * 2 / 5 && y < h * 3 / 5 ? 0xFAC83C : 0x1E78DC);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
