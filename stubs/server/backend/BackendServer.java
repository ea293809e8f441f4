// Stand-in for the app's backend (the medical-insurance gateway behind Constants.BASE_URL): a small
// HTTP server on 127.0.0.1 that answers every path of ApiService from state loaded from stubs/data,
// and serves the pages, icons and apk its answers point at.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE;
    private static final long TOKEN_LIFE = 24 * HOUR, RESET_LIFE = 10 * MINUTE, CERTIFY_LIFE = 30 * MINUTE,
            FACE_LIFE = 10 * MINUTE, SMS_LIFE = 5 * MINUTE, ACCESS_LIFE = 20 * MINUTE, AUTHCODE_LIFE = 24 * HOUR,
            TICKET_LIFE = 30 * MINUTE;
    private static final Pattern MOBILE = Pattern.compile("^(13|14|15|16|17|18|19)[0-9]{9}$");
    private static final String WAIT_PAY = "MERCHANT_WAIT_PAY", PAID = "MERCHANT_PAID";

    /** Who may call a path: anyone, a logged-in user, or also the holder of a password-reset token. */
    private enum Access { OPEN, LOGIN, LOGIN_OR_RESET }

    private interface Api {
        JsonObject answer(Req r);
    }

    private static final class Route {
        final String method;
        final Access access;
        final Api api;

        Route(String method, Access access, Api api) {
            this.method = method;
            this.access = access;
            this.api = api;
        }
    }

    private static final class Req {
        final Map<String, String> query;
        final JsonObject body;
        Data.Session session;
        Data.Person user;

        Req(Map<String, String> query, JsonObject body) {
            this.query = query;
            this.body = body;
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v.trim();
        }

        String b(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();

    private final JsonArray areas, menus;
    private final Properties version;
    private final Map<String, Data.Person> people = new LinkedHashMap<>();
    private final Map<String, Data.Account> accounts = new HashMap<>();
    private final Map<String, Data.Session> sessions = new HashMap<>();
    private final List<Data.Order> orders = new ArrayList<>();
    private final Map<String, Data.Qr> qrCodes = new HashMap<>();
    /** certify id, access code, ticket -> owner idcode; mobile -> sms code; idcode -> face pass / live photo. */
    private final Map<String, Data.Grant> certifyIds = new HashMap<>(), accessCodes = new HashMap<>(),
            tickets = new HashMap<>(), smsCodes = new HashMap<>(), facePasses = new HashMap<>(),
            alivePhotos = new HashMap<>();
    private int nextUserId = 2001;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        areas = Data.json("areas.json", base).getAsJsonObject().getAsJsonArray("areas");
        menus = Data.json("menus.json", base).getAsJsonObject().getAsJsonArray("groups");
        version = Data.props("version.properties");
        for (Map<String, String> row : Data.table("people.tsv")) {
            Data.Person p = new Data.Person(row);
            people.put(p.idcode, p);
        }
        for (Map<String, String> row : Data.table("accounts.tsv")) {
            String id = row.get("idcode").toUpperCase();
            accounts.put(id, new Data.Account(row.get("password"), row.get("userId")));
            if (!row.get("token").isEmpty()) {
                sessions.put(row.get("token"), new Data.Session(row.get("token"), id, now() + TOKEN_LIFE, false));
            }
        }
        for (Map<String, String> row : Data.table("orders.tsv")) {
            orders.add(new Data.Order(row));
        }
        for (Map<String, String> row : Data.table("qrcodes.tsv")) {
            qrCodes.put(row.get("qrCode"), new Data.Qr(row));
        }
        routes();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** A new server on 127.0.0.1 at a free port, with fresh state loaded from the data files. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:port/", the value for Constants.BASE_URL. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to a mobile (null if none), as the SMS gateway logs it. */
    public synchronized String lastSmsCode(String mobile) {
        Data.Grant g = smsCodes.get(mobile);
        return g == null ? null : g.value;
    }

    /** Replaces the version data read from version.properties: the newest version and the oldest one still allowed. */
    public synchronized void offerVersion(String vsno, String minvsno) {
        version.setProperty("vsno", vsno);
        version.setProperty("minvsno", minvsno);
    }

    public static void main(String[] args) {
        System.out.println(start().url());
        try {
            new CountDownLatch(1).await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void routes() {
        String open = "appservice/app/open/", app = "appservice/app/", ec = "appservice/appec/";
        route("GET", open + "getAppVersion", Access.OPEN, this::appVersion);
        route("GET", open + "getAppConfig", Access.OPEN, this::appConfig);
        route("GET", open + "getAppMenu", Access.OPEN, this::appMenu);
        route("POST", open + "loginByPassword", Access.OPEN, this::loginByPassword);
        route("POST", open + "loginByFace", Access.OPEN, this::loginByFace);
        route("GET", open + "getRegisterCode", Access.OPEN, this::registerCode);
        route("GET", open + "checkreal", Access.OPEN, this::checkReal);
        route("POST", open + "register", Access.OPEN, this::register);
        route("POST", open + "unsubscribe", Access.OPEN, this::unsubscribe);
        route("POST", ec + "alipayVerificationInit", Access.OPEN, this::certifyInit);
        route("POST", ec + "alipayVerificationQuery", Access.OPEN, this::certifyQuery);
        route("GET", app + "getAuthcode", Access.LOGIN, this::accessCode);
        route("GET", app + "updateMobile", Access.LOGIN, this::updateMobile);
        route("POST", app + "updatePassword", Access.LOGIN_OR_RESET, this::updatePassword);
        route("GET", "szwebservice/pubsev/getParticInfo", Access.LOGIN, this::particInfo);
        route("GET", "appservice/oauth/getRxAuthPage", Access.LOGIN, this::rxAuthPage);
        route("GET", "appservice/oauth/qrCodeState", Access.LOGIN, this::qrCodeState);
        route("GET", ec + "getAuthCodeByUserInfo", Access.LOGIN, this::payPageUrl);
        route("GET", ec + "getEcState", Access.LOGIN, this::ecState);
        route("GET", ec + "getEcResout", Access.LOGIN, this::ecResult);
        route("GET", ec + "genCodePage", Access.LOGIN, this::codePageUrl);
        route("POST", ec + "genChnlEcUrl", Access.LOGIN, this::activate);
        route("POST", ec + "queryMsg", Access.LOGIN, this::queryMsg);
        route("POST", ec + "updateMsg", Access.LOGIN, this::updateMsg);
        route("GET", "appservice/meg/read", Access.LOGIN, r -> messages(r, false));
        route("GET", "appservice/meg/del", Access.LOGIN, r -> messages(r, true));
    }

    private void route(String method, String path, Access access, Api api) {
        routes.put(path, new Route(method, access, api));
    }

    // ---- open: version, areas, menus ----

    private JsonObject appVersion(Req r) {
        String vsno = r.q("vsno");
        if (compareVersions(version.getProperty("vsno"), vsno) <= 0) {
            return ok(JsonNull.INSTANCE, "已是最新版本");
        }
        JsonObject info = new JsonObject();
        info.addProperty("appname", version.getProperty("appname"));
        info.addProperty("vsno", version.getProperty("vsno"));
        info.addProperty("apkpath", "download/" + version.getProperty("apk"));
        info.addProperty("downloadurl", base + "download/" + version.getProperty("apk"));
        info.addProperty("must", compareVersions(vsno, version.getProperty("minvsno")) < 0 ? "1" : "0");
        return ok(info, "发现新版本");
    }

    private JsonObject appConfig(Req r) {
        return "area".equals(r.q("configKey")) ? ok(areas.deepCopy()) : fail("未知的配置项：" + r.q("configKey"));
    }

    private JsonObject appMenu(Req r) {
        String area = r.q("area");
        if (area(area) == null) {
            return fail("该地区暂未开通服务");
        }
        JsonArray out = new JsonArray();
        for (JsonElement g : menus) {
            JsonArray models = new JsonArray();
            for (JsonElement m : g.getAsJsonObject().getAsJsonArray("models")) {
                String only = m.getAsJsonObject().get("area").getAsString();
                if (only.isEmpty() || List.of(only.split(",")).contains(area)) {
                    models.add(m.deepCopy());
                }
            }
            if (models.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("modelType", g.getAsJsonObject().get("modelType"));
                group.add("models", models);
                out.add(group);
            }
        }
        return ok(out);
    }

    // ---- open: accounts ----

    private JsonObject loginByPassword(Req r) {
        Data.Person p = person(r.b("idcode"));
        Data.Account a = p == null ? null : accounts.get(p.idcode);
        if (a == null || !a.password.equals(r.b("password"))) {
            return fail("身份证号或密码错误");
        }
        return ok(userInfo(p, a, newSession(p, false)));
    }

    private JsonObject loginByFace(Req r) {
        Data.Person p = person(r.b("personNo"));
        if (p == null || !accounts.containsKey(p.idcode)) {
            return fail("该用户尚未注册，请先注册");
        }
        Data.Grant pass = facePasses.remove(p.idcode);
        if (pass == null || !pass.alive()) {
            return fail("比对失败");
        }
        return ok(userInfo(p, accounts.get(p.idcode), newSession(p, false)));
    }

    private JsonObject registerCode(Req r) {
        String mobile = r.q("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new Data.Grant(mobile, code, now() + SMS_LIFE));
        // The code is only printed to standard output, where a live SMS gateway would text it to
        // the phone; a caller reads it back through lastSmsCode.
        System.out.println("[sms] " + mobile + " <- 【吉林智慧医保】您的验证码是" + code + "，5分钟内有效。");
        return ok(JsonNull.INSTANCE, "验证码已发送");
    }

    private JsonObject checkReal(Req r) {
        Data.Person p = person(r.q("idno"));
        if (p == null) {
            return fail("未查询到该身份证号的参保信息");
        }
        return accounts.containsKey(p.idcode) ? fail("该身份证号已注册，请直接登录") : ok(JsonNull.INSTANCE, "未注册");
    }

    private JsonObject register(Req r) {
        Data.Person p = person(r.b("idcode"));
        String pwd = r.b("password");
        if (p == null) {
            return fail("未查询到该身份证号的参保信息");
        } else if (!p.name.equals(r.b("name"))) {
            return fail("姓名与身份证号不匹配");
        } else if (accounts.containsKey(p.idcode)) {
            return fail("该身份证号已注册，请直接登录");
        } else if (pwd.length() < 6 || !pwd.equals(r.b("password2"))) {
            return fail("密码至少6位且两次输入须一致");
        }
        Data.Account a = new Data.Account(pwd, "U" + nextUserId++);
        accounts.put(p.idcode, a);
        return ok(userInfo(p, a, newSession(p, false)), "注册成功");
    }

    private JsonObject unsubscribe(Req r) {
        Data.Person p = person(r.b("acc"));
        Data.Account a = p == null ? null : accounts.get(p.idcode);
        if (a == null || !a.password.equals(r.b("password"))) {
            return fail("身份证号或密码错误");
        }
        accounts.remove(p.idcode);
        sessions.values().removeIf(s -> s.idcode.equals(p.idcode));
        return ok(JsonNull.INSTANCE, "注销成功");
    }

    private JsonObject updatePassword(Req r) {
        String pwd = r.b("password");
        Data.Account a = accounts.get(r.session.idcode);
        if (a == null) {
            return fail("账号不存在");
        } else if (pwd.length() < 6 || !pwd.equals(r.b("password2"))) {
            return fail("密码至少6位且两次输入须一致");
        }
        a.password = pwd;
        if (r.session.reset) {
            sessions.remove(r.session.token);
        }
        return ok(JsonNull.INSTANCE, "密码修改成功");
    }

    private JsonObject updateMobile(Req r) {
        String mobile = r.q("mobile");
        Data.Grant sms = smsCodes.get(mobile);
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("手机号格式不正确");
        } else if (sms == null || !sms.alive() || !sms.value.equals(r.q("codenum"))) {
            return fail("验证码错误或已过期");
        }
        for (Data.Person other : people.values()) {
            if (other != r.user && mobile.equals(other.mobile)) {
                return fail("该手机号已被其他用户绑定");
            }
        }
        smsCodes.remove(mobile);
        r.user.mobile = mobile;
        return ok(JsonNull.INSTANCE, "绑定成功");
    }

    // ---- face check (Alipay certification) ----

    private JsonObject certifyInit(Req r) {
        Data.Person p = person(r.b("cert_no"));
        if (!"IDENTITY_CARD".equals(r.b("cert_type"))) {
            return fail("不支持的证件类型");
        } else if (p == null || !p.name.equals(r.b("cert_name"))) {
            return fail("身份信息不匹配");
        }
        String id = hex(16);
        certifyIds.put(id, new Data.Grant(p.idcode, null, now() + CERTIFY_LIFE));
        return ok(id);
    }

    /** The result of the face scan of a certify id, as a JSON text (user.bean.VerifyBean). */
    private JsonObject certifyQuery(Req r) {
        Data.Grant c = certifyIds.get(r.b("certify_id"));
        String certno = r.b("certno");
        // No face scan takes place in this stub: any certify id that is still live, whose certno
        // is blank or matches, reports SUCCESS, whereas Alipay certification succeeds only after
        // the person completes the scan.
        boolean passed = c != null && c.alive() && (certno.isEmpty() || certno.toUpperCase().equals(c.owner));
        JsonObject result = new JsonObject();
        JsonObject user = new JsonObject();
        result.addProperty("certify_state", passed ? "SUCCESS" : "FAIL");
        if (passed) {
            facePasses.put(c.owner, new Data.Grant(c.owner, null, now() + FACE_LIFE));
            String need = r.b("need_alive_photo");
            if (!need.isEmpty() && !"N".equalsIgnoreCase(need)) {
                // The alive photo is a generated 8x8 PNG of one random colour rather than a camera
                // image; activate later accepts only this exact Base64 text.
                String photo = Base64.getEncoder().encodeToString(
                        Html.png(8, 8, random.nextInt(0x1000000), r.b("certify_id")));
                alivePhotos.put(c.owner, new Data.Grant(c.owner, photo, now() + FACE_LIFE));
                result.addProperty("alive_photo", photo);
            }
            if (accounts.containsKey(c.owner)) {
                user.addProperty("token", newSession(people.get(c.owner), true).token);
            }
        }
        result.add("userInfo", user);
        return ok(result.toString());
    }

    // ---- e-card ----

    private JsonObject ecState(Req r) {
        Data.Person p = r.user;
        String code = authcode(p);
        JsonObject s = new JsonObject();
        s.addProperty("authState", p.ecState);
        s.addProperty("name", p.name);
        s.addProperty("mobile", p.mobile.isEmpty() ? null : p.mobile);
        s.addProperty("idno", p.idcode);
        s.addProperty("authCode", code);
        s.addProperty("linkUrl", code == null ? "" : base + "pages/ecard/code?authCode=" + code);
        return ok(s);
    }

    private JsonObject ecResult(Req r) {
        String code = authcode(r.user);
        JsonObject u = new JsonObject();
        u.addProperty("authcode", code);
        u.addProperty("isEcState", code == null ? "1" : "0");
        return ok(u);
    }

    private JsonObject codePageUrl(Req r) {
        String code = authcode(r.user);
        if (code == null || !code.equals(r.q("authCode"))) {
            return reply(0, "成功", "500040", "电子凭证授权码已失效，请重新授权", JsonNull.INSTANCE);
        }
        return ok(base + "pages/ecard/code?authCode=" + code);
    }

    /** Activation with the live photo of a passed face check: the e-card becomes authorised. */
    private JsonObject activate(Req r) {
        Data.Person p = r.user;
        Data.Grant photo = alivePhotos.get(p.idcode);
        if (photo == null || !photo.alive() || !photo.value.equals(r.b("imgbase64"))) {
            return fail("人脸照片校验失败，请重新认证");
        } else if (p.mobile.isEmpty()) {
            return fail("请先绑定手机号");
        }
        alivePhotos.remove(p.idcode);
        p.ecState = "1";
        p.authcode = null;
        authcode(p);
        return ok(base + "pages/ecard/activate?ticket=" + ticket(p));
    }

    private JsonObject accessCode(Req r) {
        if (area(r.q("area")) == null) {
            return fail("无效的地区编码");
        } else if (authcode(r.user) == null) {
            return fail("请先激活医保电子凭证");
        }
        String code = "AC" + hex(12);
        accessCodes.put(code, new Data.Grant(r.user.idcode, r.q("area"), now() + ACCESS_LIFE));
        return ok(code);
    }

    private JsonObject particInfo(Req r) {
        Data.Person p = r.user;
        JsonObject info = new JsonObject();
        info.addProperty("psnName", p.name);
        info.addProperty("certno", p.idcode);
        info.addProperty("insuAdmdvs", p.insuAdmdvs);
        info.addProperty("insuType", p.insuType);
        info.addProperty("psnInsuStas", "参保缴费");
        return ok(info.toString());
    }

    private JsonObject rxAuthPage(Req r) {
        String code = authcode(r.user);
        if (code == null || !code.equals(r.q("ecAuthCode"))) {
            return fail("电子凭证授权码无效，请重新展码");
        }
        return ok(base + "pages/rx?ticket=" + ticket(r.user));
    }

    private JsonObject payPageUrl(Req r) {
        if (authcode(r.user) == null) {
            return fail("请先激活医保电子凭证");
        }
        return ok(base + "pages/pay/list?ticket=" + ticket(r.user));
    }

    private JsonObject qrCodeState(Req r) {
        Data.Qr qr = qrCodes.get(r.q("qrCode"));
        if (qr == null) {
            return fail("无效的二维码");
        } else if (qr.authorised || (qr.scannedBy != null && !qr.scannedBy.equals(r.user.idcode))) {
            return fail("二维码已失效，请刷新后重新扫码");
        }
        qr.scannedBy = r.user.idcode;
        return ok(base + "pages/auth?qrCode=" + qr.code);
    }

    // ---- orders (payment messages) ----

    private JsonObject queryMsg(Req r) {
        String state = r.b("orderState");
        if (!state.isEmpty() && !WAIT_PAY.equals(state) && !PAID.equals(state)) {
            return fail("订单状态无效");
        }
        JsonArray list = new JsonArray();
        orders.stream().filter(o -> o.idcode.equals(r.user.idcode) && (state.isEmpty() || state.equals(o.orderState)))
                .sorted(Comparator.comparing((Data.Order o) -> o.orderCreateTime).reversed())
                .forEach(o -> list.add(msgInfo(o)));
        return ok(list);
    }

    private JsonObject updateMsg(Req r) {
        Data.Order o = order(r.user, r.b("rid"));
        if (o == null) {
            return fail("消息不存在");
        }
        o.isRead = "1";
        JsonArray list = new JsonArray();
        list.add(msgInfo(o));
        return ok(list);
    }

    /** meg/read and meg/del on one message id or several joined by commas. */
    private JsonObject messages(Req r, boolean delete) {
        List<Data.Order> found = new ArrayList<>();
        for (String id : r.q("megid").split(",")) {
            Data.Order o = order(r.user, id.trim());
            if (o == null) {
                return fail("消息不存在：" + id.trim());
            }
            found.add(o);
        }
        for (Data.Order o : found) {
            if (delete) {
                orders.remove(o);
            } else {
                o.isRead = "1";
            }
        }
        return ok(JsonNull.INSTANCE, delete ? "删除成功" : "已读");
    }

    private JsonObject msgInfo(Data.Order o) {
        JsonObject m = new JsonObject();
        m.addProperty("rid", o.rid);
        m.addProperty("orderState", o.orderState);
        m.addProperty("orderCreateTime", o.orderCreateTime);
        m.addProperty("isRead", o.isRead);
        m.addProperty("redirectUrl", base + "pages/pay?rid=" + o.rid);
        m.addProperty("amount", o.amount);
        m.addProperty("merchant", o.merchant);
        return m;
    }

    // ---- state helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private Data.Person person(String idcode) {
        return idcode == null ? null : people.get(idcode.trim().toUpperCase());
    }

    private JsonObject area(String id) {
        for (JsonElement a : areas) {
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private Data.Order order(Data.Person user, String rid) {
        return orders.stream().filter(o -> o.rid.equals(rid) && o.idcode.equals(user.idcode)).findFirst().orElse(null);
    }

    private Data.Session newSession(Data.Person p, boolean reset) {
        Data.Session s = new Data.Session("TK" + hex(16), p.idcode, now() + (reset ? RESET_LIFE : TOKEN_LIFE), reset);
        sessions.put(s.token, s);
        return s;
    }

    private Data.Session session(String token) {
        Data.Session s = token == null ? null : sessions.get(token);
        if (s != null && now() >= s.expire) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** The e-card's current authcode (a new one once the old has expired); null while not authorised. */
    private String authcode(Data.Person p) {
        if (!"1".equals(p.ecState)) {
            return null;
        }
        if (p.authcode == null || now() >= p.authcodeExpire) {
            p.authcode = "EC" + hex(12);
            p.authcodeExpire = now() + AUTHCODE_LIFE;
        }
        return p.authcode;
    }

    private String ticket(Data.Person p) {
        String t = hex(12);
        tickets.put(t, new Data.Grant(p.idcode, null, now() + TICKET_LIFE));
        return t;
    }

    private Data.Person ticketOwner(String ticket) {
        Data.Grant g = ticket == null ? null : tickets.get(ticket);
        return g == null || !g.alive() ? null : people.get(g.owner);
    }

    private JsonObject userInfo(Data.Person p, Data.Account a, Data.Session s) {
        String code = authcode(p);
        JsonObject u = new JsonObject();
        u.addProperty("user_id", a.userId);
        u.addProperty("name", p.name);
        u.addProperty("idcode", p.idcode);
        u.addProperty("psnName", p.name);
        u.addProperty("certno", p.idcode);
        u.addProperty("token", s.token);
        u.addProperty("expire", s.expire);
        u.addProperty("authcode", code);
        u.addProperty("isEcState", code == null ? "1" : "0");
        u.addProperty("insuAdmdvs", p.insuAdmdvs);
        return u;
    }

    /** Compares dotted versions number by number; a blank one counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    // ---- wire shape ----

    private static JsonObject reply(int code, String msg, String busCode, String busMsg, JsonElement data) {
        JsonObject bus = new JsonObject();
        bus.addProperty("busCode", busCode);
        bus.addProperty("busMsg", busMsg);
        bus.add("data", data);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("busData", bus);
        return o;
    }

    private static JsonObject ok(JsonElement data, String busMsg) {
        return reply(0, "成功", "0", busMsg, data);
    }

    private static JsonObject ok(JsonElement data) {
        return ok(data, "成功");
    }

    private static JsonObject ok(String text) {
        return ok(new JsonPrimitive(text));
    }

    private static JsonObject fail(String busMsg) {
        return reply(0, "成功", "1", busMsg, JsonNull.INSTANCE);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Route route = routes.get(path);
            if (route != null) {
                JsonObject answer;
                synchronized (this) {
                    answer = api(route, ex, query, body);
                }
                JsonObject bus = answer.getAsJsonObject("busData");
                System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + answer.get("code")
                        + "/" + bus.get("busCode") + " " + bus.get("busMsg"));
                send(ex, answer.get("code").getAsInt() >= 400 ? answer.get("code").getAsInt() : 200,
                        "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    resource(ex, path, query, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=utf-8",
                        reply(500, "服务器内部错误", "500", e.toString(), JsonNull.INSTANCE).toString()
                                .getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(Route route, HttpExchange ex, Map<String, String> query, String body) {
        if (!route.method.equals(ex.getRequestMethod())) {
            return reply(405, "不支持的请求方法", "405", "请使用" + route.method, JsonNull.INSTANCE);
        }
        Req r;
        try {
            r = new Req(query, parseBody(body));
        } catch (JsonParseException | IllegalStateException e) {
            return reply(400, "请求格式错误", "400", e.getMessage(), JsonNull.INSTANCE);
        }
        if (route.access != Access.OPEN) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Data.Session s = session(auth == null ? null : auth.replaceFirst("^Bearer ", "").trim());
            if (s == null || (s.reset && route.access != Access.LOGIN_OR_RESET)) {
                return reply(41, "登录已失效，请重新登录", "41", "未登录", JsonNull.INSTANCE);
            }
            r.session = s;
            r.user = people.get(s.idcode);
        }
        return route.api.answer(r);
    }

    /** The app and the pages send JSON bodies (or none). */
    private static JsonObject parseBody(String body) {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- icons, apk and pages ----

    private void resource(HttpExchange ex, String path, Map<String, String> q, String body) throws IOException {
        String html = null;
        if (path.matches("icons/[\\w-]+\\.png")) {
            send(ex, 200, "image/png", Html.png(48, 48, path.hashCode() & 0x7f7f7f | 0x303030, null));
            return;
        } else if (path.matches("download/[\\w.-]+\\.apk") && Data.bytes(path.substring(9)) != null) {
            send(ex, 200, "application/vnd.android.package-archive", Data.bytes(path.substring(9)));
            return;
        } else if (path.equals("pages/auth/confirm") && "POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "application/json;charset=utf-8",
                    authConfirm(parseBody(body)).toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("pages/svc/")) {
            html = servicePage(path.substring(10), q);
        } else if (path.matches("pages/filing/?")) {
            html = filingPage();
        } else if (path.equals("pages/ecard/activate")) {
            Data.Person p = ticketOwner(q.get("ticket"));
            html = Html.page("医保电子凭证激活", p == null ? "<p>链接已失效，请重新激活。</p>"
                    : "<div class=\"box\"><p>激活成功</p><p>" + Html.esc(Html.maskName(p.name)) + "　"
                    + Html.maskId(p.idcode) + "</p><p>授权状态：已授权</p></div>");
        } else if (path.equals("pages/ecard/code")) {
            html = codePage(q.get("authCode"));
        } else if (path.equals("pages/pay")) {
            html = payPage(q.get("rid"));
        } else if (path.equals("pages/pay/list")) {
            html = payListPage(ticketOwner(q.get("ticket")));
        } else if (path.equals("pages/rx")) {
            Data.Person p = ticketOwner(q.get("ticket"));
            html = Html.page("双通道服务", p == null ? "<p>链接已失效，请重新进入。</p>"
                    : "<div class=\"box\"><p>参保人：" + Html.esc(Html.maskName(p.name)) + "（" + Html.maskId(p.idcode)
                    + "）</p><p>电子处方：暂无待取药处方</p></div>");
        } else if (path.equals("pages/auth")) {
            html = authPage(qrCodes.get(q.get("qrCode")));
        }
        if (html == null) {
            send(ex, 404, "application/json;charset=utf-8",
                    reply(404, "未找到：" + path, "404", "未找到", JsonNull.INSTANCE).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A menu item's page; it tells whether the page was opened with a live access code (needCode). */
    private String servicePage(String id, Map<String, String> q) {
        JsonObject item = null;
        for (JsonElement g : menus) {
            for (JsonElement m : g.getAsJsonObject().getAsJsonArray("models")) {
                if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                    item = m.getAsJsonObject();
                }
            }
        }
        if (item == null) {
            return null;
        }
        Data.Grant access = accessCodes.get(q.get("code"));
        String who = access == null || !access.alive() ? "<p>未取得访问授权，个人信息不可见。</p>"
                : "<p>已授权访问：" + Html.esc(Html.maskName(people.get(access.owner).name)) + "（"
                + Html.maskId(access.owner) + "），地区：" + Html.esc(area(access.value).get("title").getAsString()) + "</p>";
        return Html.page(item.get("title").getAsString(),
                "<div class=\"box\">" + Html.esc(item.get("cont").getAsString()) + "</div>" + who);
    }

    private static String filingPage() {
        return Html.page("异地就医备案",
                "<div id=\"zgyb\" class=\"box\">职工医保异地就医备案：请填写参保地、就医地与备案类型。</div>"
                        + "<div id=\"cxjm\" class=\"box\">城乡居民医保异地就医备案：请填写参保地、就医地与备案类型。</div>"
                        + "<div id=\"basbcx\" class=\"box\">备案信息查询：暂无备案记录。</div>"
                        + "<script>function show(){var k=(location.hash||'#/zgyb').replace('#/','').split('?')[0];"
                        + "['zgyb','cxjm','basbcx'].forEach(function(i){document.getElementById(i).hidden=(i!==k);});}"
                        + "window.onhashchange=show;show();</script>");
    }

    /** The e-card's code page: a code that changes every minute while the authcode is live. */
    private String codePage(String authCode) {
        Data.Person p = null;
        for (Data.Person each : people.values()) {
            if (authCode != null && authCode.equals(each.authcode) && now() < each.authcodeExpire) {
                p = each;
            }
        }
        if (p == null) {
            return Html.page("医保电子凭证", "<p>授权码已失效，请返回重新展码。</p>");
        }
        String code;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((authCode + now() / MINUTE).getBytes(StandardCharsets.UTF_8));
            code = String.format("%018d", new BigInteger(1, d).mod(BigInteger.TEN.pow(18)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return Html.page("医保电子凭证", "<div class=\"box\"><p>" + Html.esc(Html.maskName(p.name)) + "　"
                + Html.maskId(p.idcode) + "</p><p class=\"code\">" + code + "</p><p>每分钟自动刷新，仅限本人使用</p></div>");
    }

    private String payPage(String rid) {
        Data.Order o = orders.stream().filter(x -> x.rid.equals(rid)).findFirst().orElse(null);
        if (o == null) {
            return Html.page("移动支付", "<p>订单不存在或已删除。</p>");
        }
        return Html.page("移动支付", "<div class=\"box\"><p>订单号：" + o.rid + "</p><p>商户：" + Html.esc(o.merchant)
                + "</p><p>金额：￥" + o.amount + "</p><p>下单时间：" + o.orderCreateTime + "</p><p>状态："
                + (WAIT_PAY.equals(o.orderState) ? "待支付" : "已支付") + "</p></div>");
    }

    private String payListPage(Data.Person p) {
        if (p == null) {
            return Html.page("移动支付", "<p>链接已失效，请重新进入。</p>");
        }
        StringBuilder b = new StringBuilder("<p>" + Html.esc(Html.maskName(p.name)) + " 的待支付订单</p>");
        orders.stream().filter(o -> o.idcode.equals(p.idcode) && WAIT_PAY.equals(o.orderState)).forEach(o ->
                b.append("<div class=\"box\"><a href=\"").append(base).append("pages/pay?rid=").append(o.rid).append("\">")
                        .append(Html.esc(o.merchant)).append("　￥").append(o.amount).append("</a></div>"));
        return Html.page("移动支付", b.toString());
    }

    /** The authorisation page of a scanned QR code; its button asks the app (JsBridge getToken) for the token. */
    private String authPage(Data.Qr qr) {
        if (qr == null || qr.authorised) {
            return Html.page("授权登录", "<p>二维码已失效，请刷新后重新扫码。</p>");
        }
        return Html.page("授权登录", "<div class=\"box\"><p>" + Html.esc(qr.service) + "</p><p>申请使用您的医保电子凭证登录</p></div>"
                + "<button onclick=\"confirmAuth()\">确认授权</button><p id=\"msg\"></p><script>function confirmAuth(){"
                + "var msg=document.getElementById('msg');if(!window.WebViewJavascriptBridge){msg.textContent='请在App中打开';return;}"
                + "WebViewJavascriptBridge.callHandler('getToken',null,function(token){var x=new XMLHttpRequest();"
                + "x.open('POST','" + base + "pages/auth/confirm');x.setRequestHeader('Content-Type','application/json');"
                + "x.onload=function(){msg.textContent=JSON.parse(x.responseText).busData.busMsg;};"
                + "x.send(JSON.stringify({qrCode:'" + qr.code + "',token:token}));});}</script>");
    }

    private JsonObject authConfirm(JsonObject body) {
        Data.Session s = session(body.has("token") ? body.get("token").getAsString() : null);
        Data.Qr qr = body.has("qrCode") ? qrCodes.get(body.get("qrCode").getAsString()) : null;
        if (s == null || s.reset) {
            return reply(41, "登录已失效，请重新登录", "41", "未登录", JsonNull.INSTANCE);
        } else if (qr == null || qr.authorised || !s.idcode.equals(qr.scannedBy)) {
            return fail("二维码已失效，请刷新后重新扫码");
        }
        qr.authorised = true;
        return ok(JsonNull.INSTANCE, "授权成功");
    }
}
