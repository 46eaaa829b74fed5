// Stand-in for the app's own backend, the server behind app.net.ApiClient + app.watermark.net.WatermarkApi (the 18
// paths of WatermarkApi), which can't be had here. A small HTTP server on localhost (JDK com.sun.net.httpserver + Gson),
// built with the tests only: state in memory, answers in the shapes the app's beans read (BaseResponse code/msg/data;
// VideoParseResp unwrapped), init info / products / recommended apps from the JSON files beside this one, files
// (update package, pictures, test pages) from a folder given to it. The SMS code is printed on the console.
// A test starts it with start() in @BeforeClass (it sets -Dwatermark.baseUrl, which ApiClient.init() reads in App.onCreate).
// Test-only calls (Java): smsCode, publishVersion, payLastOrder, addInvite, hasUser, calls.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The property ApiClient.init() reads to point the app here. */
    public static final String PROPERTY = "watermark.baseUrl";
    static final int OK = 1, FAILED = 0, PAGE = 20, SHARE_REWARD_DAYS = 3;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A user as api/watermark/center, loginphone, loginthird, device and shareactivate answer it (UserInfo keys). */
    static class User {
        String user_id, token, name, mobile, phone, app_uuid, iconurl, gender, openid, vip_expire_time_format;
        int is_register, is_vip, is_forever, is_share, is_test_user;
        long register_time, vip_expire_time;
    }

    /** An invite record (ShareAct.ShareUser keys: id, status 1 = reward open, 2 = taken, phone). */
    static class Invite {
        int id, status = 1;
        String phone;
        transient String inviter;
        transient int days;
    }

    static class Order {
        String order_id, user_id, pay_type;
        int days;
        boolean paid, granted;
    }

    private final HttpServer http;
    private final File dataDir, filesDir;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private JsonObject publishedVersion;
    private int nextId = 10001;

    /** Starts on a free port, files from stubs/server/files, and points the app here (system property). */
    public static BackendServer start() throws IOException {
        return start(new File("stubs/server/files"));
    }

    /** Starts on a free port serving files from filesDir under /files/, and sets -Dwatermark.baseUrl to it. */
    public static BackendServer start(File filesDir) throws IOException {
        BackendServer server = new BackendServer(new File("stubs/server"), filesDir);
        System.setProperty(PROPERTY, server.baseUrl());
        return server;
    }

    BackendServer(File dataDir, File filesDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = filesDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[backend] serving at " + base + " (files from " + filesDir + ")");
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-only calls ----

    /** The last SMS code sent to phone (what the user reads on the phone). */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Init info then names this version, downloadable from files/fileName, with its update dialog. */
    public synchronized void publishVersion(int versionCode, String version, String fileName, boolean force) {
        publishedVersion = new JsonObject();
        publishedVersion.addProperty("version_code", versionCode);
        publishedVersion.addProperty("version", version);
        publishedVersion.addProperty("description", "新版本 " + version);
        publishedVersion.addProperty("file", base + "files/" + fileName);
        publishedVersion.addProperty("show_dialog", 1);
        publishedVersion.addProperty("force", force ? 1 : 0);
    }

    /** Billing side: marks the user's last order paid (only a test may). Returns false when there is none. */
    public synchronized boolean payLastOrder(String userId) {
        Order order = lastOrder(userId);
        if (order == null) return false;
        order.paid = true;
        return true;
    }

    /** Records that inviterUserId invited phone; returns the record's id. */
    public synchronized int addInvite(String inviterUserId, String phone) {
        Invite invite = new Invite();
        invite.id = nextId++;
        invite.inviter = inviterUserId;
        invite.phone = phone;
        invites.add(invite);
        return invite.id;
    }

    public synchronized boolean hasUser(String userId) {
        return users.containsKey(userId);
    }

    /** Paths asked so far, in order (e.g. "api/watermark/center"). */
    public List<String> calls() {
        return new ArrayList<>(calls);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        calls.add(path);
        try {
            if (path.startsWith("files/")) {
                File file = new File(filesDir, path.substring(6));
                if (!file.isFile() || path.contains("..")) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = Files.probeContentType(file.toPath());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            if (path.equals("pay") || path.equals("share")) { // the pages pay_info and share_link name
                String text = path.equals("pay") ? "订单 " + query(ex).get("order") + " 待支付" : "邀请你使用去水印";
                send(ex, 200, "text/html", ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer;
            if (path.equals("api/market/watermark")) {
                answer = parse(form(body).get("url")); // not under the lock: it may fetch a page from this server
            } else {
                synchronized (this) {
                    answer = answer(ex, path, body);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Integer) {
                send(ex, (Integer) answer, "application/json", json(401, "登录已失效，请重新登录"));
            } else {
                send(ex, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(500, "服务器错误"));
        }
    }

    /** Answers one API path: a BaseResponse-shaped map, an Integer HTTP status (401), or null (404). */
    private Object answer(HttpExchange ex, String path, String body) throws IOException {
        switch (path) {
            case "api/initinfo": {
                JsonObject info = data("initinfo.json").getAsJsonObject();
                if (publishedVersion != null) info.add("version_info", publishedVersion);
                return ok(info);
            }
            case "api/watermark/product":
                return ok(data("product.json"));
            case "api/recommend/list":
                return ok(data("recommend.json").getAsJsonObject().get("list"));
            case "api/recommend/applist":
                return ok(data("recommend.json").getAsJsonObject().get("applist"));
            case "api/sendphonecode": {
                String phone = form(body).get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
                return ok("发送成功");
            }
            case "api/watermark/center": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                String uuid = str(req, "app_uuid");
                if (uuid == null || uuid.isEmpty()) return fail("设备信息不完整");
                for (User u : users.values()) {
                    if (uuid.equals(u.app_uuid) && u.is_register == 0) return ok(u);
                }
                User user = newUser();
                user.app_uuid = uuid;
                return ok(user);
            }
            case "api/watermark/loginphone": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                String phone = str(req, "phone"), code = str(req, "code");
                if (phone == null || phone.isEmpty()) return fail("请输入手机号码");
                if (code == null || code.isEmpty()) return fail("请输入验证码");
                if (!code.equals(codes.get(phone))) return fail("验证码错误");
                codes.remove(phone);
                User user = null;
                for (User u : users.values()) if (phone.equals(u.mobile)) user = u;
                if (user == null) {
                    // a new account takes over the device user the headers name, else is made new
                    User device = headerUser(ex);
                    user = device != null && device.is_register == 0 ? device : newUser();
                    user.mobile = user.phone = phone;
                    user.name = phone.substring(0, 3) + "****" + phone.substring(7);
                    user.is_register = 1;
                }
                user.token = token();
                return ok(user);
            }
            case "api/watermark/loginthird": {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                String openid = str(req, "openid");
                if (openid == null || openid.isEmpty()) return fail("微信授权信息不完整");
                User user = null;
                for (User u : users.values()) if (openid.equals(u.openid)) user = u;
                if (user == null) {
                    user = newUser();
                    user.openid = openid;
                    user.is_register = 1;
                }
                user.name = str(req, "name");
                user.gender = str(req, "gender");
                user.iconurl = str(req, "iconurl");
                user.token = token();
                return ok(user);
            }
        }
        // the rest act on the user the user-id/token headers name
        User user = headerUser(ex);
        switch (path) {
            case "api/watermark/device":
            case "api/watermark/logout":
            case "api/watermark/cancelmember":
            case "api/watermark/buy":
            case "api/watermark/orderstatus":
            case "api/watermark/share":
            case "api/watermark/sharepage":
            case "api/watermark/sharedo":
            case "api/watermark/shareactivate":
                if (user == null) return 401;
                break;
            default:
                return null;
        }
        switch (path) {
            case "api/watermark/device":
                return ok(user);
            case "api/watermark/logout":
                user.token = token(); // the old token is no longer valid
                return ok("退出成功");
            case "api/watermark/cancelmember":
                users.remove(user.user_id);
                invites.removeIf(i -> user.user_id.equals(i.inviter));
                return ok("注销成功");
            case "api/watermark/buy": {
                Map<String, String> f = form(body);
                JsonObject product = data("product.json").getAsJsonObject();
                JsonObject payWay = find(product, "pay_way", f.get("pay_way_id"));
                JsonObject member = find(product, "member_level", f.get("id"));
                if (payWay == null || member == null) return fail("商品不存在");
                Order order = new Order();
                order.order_id = "WM" + Instant.now().toEpochMilli() + (nextId++);
                order.user_id = user.user_id;
                order.days = Integer.parseInt(str(member, "viptime"));
                order.pay_type = str(payWay, "pay_type");
                orders.add(order);
                boolean nativePay = payWay.get("is_native").getAsInt() == 1;
                Map<String, Object> pay = new LinkedHashMap<>();
                pay.put("is_native", nativePay ? 1 : 0);
                pay.put("pay_type", order.pay_type);
                if (!nativePay) {
                    pay.put("pay_info", base + "pay?order=" + order.order_id);
                } else if ("zhifubao".equals(order.pay_type)) {
                    pay.put("pay_info", "out_trade_no=" + order.order_id + "&total_amount=" + str(member, "price")
                            + "&subject=" + str(member, "title"));
                } else {
                    Map<String, String> wx = new LinkedHashMap<>();
                    wx.put("appid", "stand-in");
                    wx.put("partnerid", "stand-in");
                    wx.put("prepayid", order.order_id);
                    wx.put("noncestr", token());
                    wx.put("timestamp", String.valueOf(Instant.now().getEpochSecond()));
                    wx.put("package", "Sign=WXPay");
                    wx.put("sign", token());
                    pay.put("pay_info", GSON.toJson(wx));
                }
                return ok(pay);
            }
            case "api/watermark/orderstatus": {
                Order order = lastOrder(user.user_id);
                if (order == null) return fail("没有订单");
                if (!order.paid) return fail("订单未支付");
                if (!order.granted) { // the membership is granted once
                    order.granted = true;
                    if (order.days == 0) user.is_forever = 1;
                    addVip(user, order.days);
                }
                return ok("支付成功");
            }
            case "api/watermark/share": {
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("share_info", shareInfo(user));
                share.put("share_link", base + "share?inviter=" + user.user_id);
                share.put("share_list", page(user, 1));
                return ok(share);
            }
            case "api/watermark/sharepage": {
                String p = query(ex).get("page");
                return ok(page(user, p == null ? 1 : Integer.parseInt(p)));
            }
            case "api/watermark/sharedo": {
                String id = form(body).get("log_id");
                for (Invite i : invites) {
                    if (user.user_id.equals(i.inviter) && String.valueOf(i.id).equals(id)) {
                        if (i.status == 2) return fail("奖励已领取");
                        i.status = 2;
                        i.days = SHARE_REWARD_DAYS;
                        addVip(user, SHARE_REWARD_DAYS);
                        return ok(shareInfo(user));
                    }
                }
                return fail("邀请记录不存在");
            }
            case "api/watermark/shareactivate":
                for (Invite i : invites) {
                    if (user.mobile != null && user.mobile.equals(i.phone) && users.containsKey(i.inviter)) {
                        user.is_share = 1;
                        return ok(user);
                    }
                }
                return fail("没有邀请记录");
        }
        return null;
    }

    /** api/market/watermark: fetches the page and finds a video (<video> source, og:video), else pictures. */
    Map<String, Object> parse(String url) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Document doc;
        try {
            doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Linux; Android 10)").timeout(10000).get();
        } catch (Exception e) {
            answer.put("code", 102);
            answer.put("msg", "链接无法打开");
            return answer;
        }
        String title = attr(doc.selectFirst("meta[property=og:title]"), "content");
        if (title.isEmpty()) title = doc.title();
        String video = attr(doc.selectFirst("video[src], video source[src]"), "abs:src");
        if (video.isEmpty()) video = attr(doc.selectFirst("meta[property=og:video], meta[property=og:video:url]"), "abs:content");
        Set<String> pics = new LinkedHashSet<>();
        if (video.isEmpty()) {
            for (Element e : doc.select("meta[property=og:image]")) pics.add(e.attr("abs:content"));
            for (Element e : doc.select("img[src]")) pics.add(e.attr("abs:src"));
            pics.remove("");
        }
        if (video.isEmpty() && pics.isEmpty()) {
            answer.put("code", 101);
            answer.put("msg", "未找到视频或图片");
            return answer;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("voideurl", video);
        data.put("voidename", title);
        data.put("pics", new ArrayList<>(pics));
        answer.put("code", 100);
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer;
    }

    // ---- helpers ----

    private User headerUser(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("user-id"), token = ex.getRequestHeaders().getFirst("token");
        User user = id == null ? null : users.get(id);
        return user != null && user.token != null && user.token.equals(token) ? user : null;
    }

    private User newUser() {
        User user = new User();
        user.user_id = String.valueOf(nextId++);
        user.token = token();
        user.register_time = Instant.now().getEpochSecond();
        users.put(user.user_id, user);
        return user;
    }

    private void addVip(User user, int days) {
        long now = Instant.now().getEpochSecond();
        user.vip_expire_time = Math.max(now, user.vip_expire_time) + days * 86400L;
        user.vip_expire_time_format = java.time.LocalDate.ofEpochDay(user.vip_expire_time / 86400).toString();
        user.is_vip = 1;
    }

    private Order lastOrder(String userId) {
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user_id.equals(userId)) return orders.get(i);
        return null;
    }

    private Map<String, Object> shareInfo(User user) {
        int count = 0, days = 0;
        for (Invite i : invites) {
            if (user.user_id.equals(i.inviter)) {
                count++;
                days += i.days;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("share_nums", String.valueOf(count));
        info.put("slogan", "每邀请一位好友，领取" + SHARE_REWARD_DAYS + "天会员");
        info.put("total_viptime", String.valueOf(days));
        info.put("vip_expire_time", user.vip_expire_time);
        return info;
    }

    private Map<String, Object> page(User user, int page) {
        List<Invite> mine = new ArrayList<>();
        for (Invite i : invites) if (user.user_id.equals(i.inviter)) mine.add(i);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("current_page", page);
        result.put("data", mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE)));
        return result;
    }

    private JsonElement data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    private static JsonObject find(JsonObject product, String list, String id) {
        for (JsonElement e : product.getAsJsonArray(list)) {
            if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String attr(Element e, String name) {
        return e == null ? "" : e.attr(name);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", OK);
        r.put("msg", "ok");
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", FAILED);
        r.put("msg", msg);
        return r;
    }

    private static byte[] json(int code, String msg) {
        Map<String, Object> r = fail(msg);
        r.put("code", code);
        return GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null || body.isEmpty()) return map;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
