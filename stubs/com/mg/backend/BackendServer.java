// Plain stand-in for the SDK's back end (sign-in, config, billing), for the tests and the example.
// It runs on 127.0.0.1 on a free port and keeps everything in memory: users, tokens, SMS codes
// (printed to System.out), captchas, phone/real-name bindings, orders and the requests it received.
// It answers each path in com.mg.gamesdk.config.Api with the fields the SDK reads, as
// {"state":1,"data":{...}} or {"state":0,"msg":"..."}. No sign check. Billing answers unpaid: only
// markPaid (a test's own call) marks an order paid.
package com.mg.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    /** 3x5 pixel digits 0-9, rows top to bottom. */
    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010",
            "111101111101111", "111101111001111"};
    /** The update APK served at download/game.apk. */
    public static final byte[] APK = new byte[200 * 1024];
    static {
        new Random().nextBytes(APK);
    }
    private static final Set<String> SAFE = new HashSet<>(Arrays.asList("safe/verity", "safe/bind",
            "safe/isBind", "safe/modifyPwd", "safe/realAuth", "safe/isRealAuth", "safe/quit"));

    private static class User {
        String uid, username, password, phone = "", realName = "", idNo = "";
    }

    private static class Order {
        int totalFee;
        boolean paid;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public final Map<String, Object> settings = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final ExecutorService pool;
    private final Random random = new Random();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();   // uid -> user
    private final Map<String, String> tokens = new HashMap<>();      // token -> uid
    private final Map<String, String> codes = new HashMap<>();       // phone|type -> code
    private final Map<String, String> lastCodes = new HashMap<>();   // phone -> code
    private final Map<String, String> captchas = new HashMap<>();    // device_id -> text
    private final Map<String, Order> orders = new HashMap<>();       // cp_order_num -> order
    private int nextUid = 100001;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        reset();
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String userDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String payDomain() {
        return userDomain() + "pay/";
    }

    public synchronized void reset() {
        for (Map<?, ?> map : Arrays.asList(users, tokens, codes, lastCodes, captchas, orders, received, settings)) {
            map.clear();
        }
        requests.clear();
        Object[] defaults = {"kf_qq", "800012345", "image_code", "0", "edition", "1.0", "dt", 60, "announce", 0,
                "id_no", "110101199003077777", "upurl", "", "upvs", "0", "fcmnewsurl", userDomain() + "fcm",
                "ad_callback", new JSONArray(), "content", "欢迎来到游戏\\n祝您游戏愉快", "time", 0,
                "opt", 0, "msg", "", "need_auth", 0, "detect_opt", 0, "detect_msg", "", "auth_opt", 0};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put((String) defaults[i], defaults[i + 1]);
        }
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Map<String, String>> received(String name) {
        return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
    }

    public synchronized String addUser(String username, String password) {
        return newUser(username, password).uid;
    }

    public synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized String captcha(String deviceId) {
        return captchas.get(deviceId == null ? "" : deviceId);
    }

    public synchronized void markPaid(String cpOrderNum) {
        Order order = orders.get(cpOrderNum);
        if (order == null) throw new IllegalArgumentException("no order " + cpOrderNum + " was posted to pay/order/");
        order.paid = true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.contains("json") || body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, String.valueOf(json.opt(key)));
                }
            } else {
                parseForm(body, params);
            }
            String name = uri.getPath().substring(1);
            if (params.containsKey("ct")) {
                name += "?ct=" + params.get("ct") + "&ac=" + params.getOrDefault("ac", "");
            }
            System.out.println("[backend] " + name);
            Reply reply;
            synchronized (this) {
                requests.add(name);
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
                reply = answer(name, params);
            }
            send(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- answers ----

    private Reply answer(String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "construct/init":
                return ok(fromSettings("kf_qq", "image_code", "edition", "dt", "announce", "id_no",
                        "upurl", "upvs", "fcmnewsurl", "ad_callback"));
            case "construct/announcement":
                return ok(fromSettings("content", "time"));
            case "construct/image": {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    text.append(random.nextInt(10));
                }
                captchas.put(get(p, "device_id"), text.toString());
                return ok(new JSONObject().put("code", Base64.getEncoder().encodeToString(captchaPng(text.toString()))));
            }
            case "user/init": {
                String username;
                do {
                    username = "mg" + String.format("%08d", random.nextInt(100000000));
                } while (byName(username) != null);
                return ok(new JSONObject().put("username", username).put("password", randomText(8)));
            }
            case "user/reg":
                return register(p);
            case "user/login": {
                User u = byName(get(p, "username"));
                if (u == null) {
                    u = byPhone(get(p, "username"));
                }
                if (u == null || !u.password.equals(get(p, "password"))) return fail("账号或密码错误");
                return loggedIn(u);
            }
            case "user/verity":
                return verity(p);
            case "user/resetPwd": {
                String phone = get(p, "phone");
                if (!get(p, "verity").equals(codes.get(phone + "|find"))) return fail("验证码错误");
                User u = byPhone(phone);
                if (u == null) return fail("该手机号未绑定账号");
                if (get(p, "password").isEmpty()) return fail("密码不能为空");
                u.password = get(p, "password");
                return ok(new JSONObject());
            }
            case "user/active":
            case "user/role":
            case "adFeedback/upload":
            case "?ct=user&ac=aplst":
                return ok(new JSONObject());
            case "user/fcmIfOpen":
                return ok(fromSettings("need_auth"));
            case "user/detect":
                if (liveUser(p) == null) return fail("登录已失效，请重新登录");
                return ok(new JSONObject().put("opt", settings.get("detect_opt")), settings.get("detect_msg"));
            case "pay/order/":
                return payOrder(p);
            case "pay/?ct=kjFu&ac=makeOrder":
                if (get(p, "paid").isEmpty()) return fail("订单参数错误");
                return ok(new JSONObject().put("url", payDomain() + "quick?paid=" + get(p, "paid")));
            case "pay/quick":
                return html("快捷支付", "<p>支付单号：" + esc(get(p, "paid")) + "</p><p>请在此页面完成快捷支付。</p>"
                        + "<p><a href=\"javascript:androidPayJSPlug.backGame()\">返回游戏</a></p>");
            case "pay/order/adPayResultAction/": {
                Order order = orders.get(get(p, "cp_order_num"));
                if (order == null) return fail("订单不存在");
                return ok(new JSONObject().put("is_pay", order.paid).put("money", order.totalFee / 100));
            }
            case "?ct=jump&ac=agreement":
                return html("用户协议", "<p>游戏编号：" + esc(get(p, "game_id")) + "</p>"
                        + "<p>欢迎使用本游戏服务。注册或登录即表示您同意本协议及《隐私政策》。</p>"
                        + "<p>请妥善保管您的账号和密码，遵守法律法规，文明游戏。</p>");
            case "fcm":
                return html("防沉迷说明", "<p>根据国家有关规定，游戏用户须进行实名认证。</p>"
                        + "<p>未成年人的游戏时间和充值金额将受到限制，请合理安排游戏时间。</p>");
            case "download/game.apk":
                return new Reply(200, "application/vnd.android.package-archive", APK);
            default:
                if (SAFE.contains(name)) return safe(name, p);
                return new Reply(404, "application/json; charset=utf-8",
                        new JSONObject().put("state", 0).put("msg", "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply register(Map<String, String> p) throws Exception {
        String username = get(p, "username");
        String password = get(p, "password");
        if (username.isEmpty() || password.isEmpty()) return fail("用户名和密码不能为空");
        if (byName(username) != null) return fail("用户名已存在");
        boolean byPhone = "2".equals(get(p, "reg_type"));
        if (byPhone) {
            if (!get(p, "verity").equals(codes.get(username + "|reg"))) return fail("验证码错误");
            if (byPhone(username) != null) return fail("该手机号已注册");
        }
        User u = newUser(username, password);
        if (byPhone) {
            u.phone = username;
        }
        return loggedIn(u);
    }

    private Reply verity(Map<String, String> p) throws Exception {
        String phone = get(p, "phone");
        String type = get(p, "type");
        if (phone.isEmpty()) return fail("手机号不能为空");
        if ("1".equals(String.valueOf(settings.get("image_code")))
                && !get(p, "image_code").equals(captchas.get(get(p, "device_id")))) {
            return fail("图片验证码错误");
        }
        if ("reg".equals(type) && (byPhone(phone) != null || byName(phone) != null)) return fail("该手机号已注册");
        if ("find".equals(type) && byPhone(phone) == null) return fail("该手机号未绑定账号");
        makeCode(phone, type);
        return ok(new JSONObject());
    }

    private Reply safe(String name, Map<String, String> p) throws Exception {
        User u = liveUser(p);
        if (u == null) return fail("登录已失效，请重新登录");
        String phone = get(p, "phone");
        switch (name) {
            case "safe/verity": {
                if (phone.isEmpty()) return fail("手机号不能为空");
                User owner = byPhone(phone);
                if (owner != null && owner != u) return fail("该手机号已绑定其他账号");
                makeCode(phone, "bind");
                return ok(new JSONObject());
            }
            case "safe/bind":
                if (phone.isEmpty() || !get(p, "code").equals(codes.get(phone + "|bind"))) return fail("验证码错误");
                u.phone = phone;
                return ok(new JSONObject());
            case "safe/isBind":
                return ok(new JSONObject().put("is_bind", u.phone.isEmpty() ? 0 : 1).put("phone", u.phone));
            case "safe/modifyPwd":
                if (!u.password.equals(get(p, "old_pwd"))) return fail("原密码错误");
                if (get(p, "new_pwd").isEmpty()) return fail("新密码不能为空");
                u.password = get(p, "new_pwd");
                return ok(new JSONObject());
            case "safe/realAuth":
                if (get(p, "name").isEmpty()) return fail("真实姓名不能为空");
                if (get(p, "id_no").length() != 18) return fail("身份证号码格式错误");
                u.realName = get(p, "name");
                u.idNo = get(p, "id_no");
                return ok(new JSONObject().put("opt", settings.get("auth_opt")));
            case "safe/isRealAuth":
                return ok(new JSONObject().put("real_auth", u.idNo.isEmpty() ? 0 : 1)
                        .put("name", u.realName).put("id", u.idNo));
            default: // safe/quit
                tokens.remove(get(p, "token"));
                return ok(new JSONObject());
        }
    }

    private Reply payOrder(Map<String, String> p) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            String data = get(p, "data").replace(' ', '+');
            String text = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (IllegalArgumentException e) {
            return fail("订单参数错误");
        }
        String num = fields.getOrDefault("cp_order_num", "");
        if (num.isEmpty()) return fail("订单参数错误");
        Order order = orders.computeIfAbsent(num, k -> new Order());
        try {
            order.totalFee = Integer.parseInt(fields.getOrDefault("total_fee", "0").trim());
        } catch (NumberFormatException e) {
            order.totalFee = 0;
        }
        String amount = String.format("%d.%02d", order.totalFee / 100, order.totalFee % 100);
        String n = esc(num);
        return html("订单支付", "<p>订单号：" + n + "</p><p>金额：" + amount + " 元</p>"
                + "<p><a href=\"kuaijiezhifu://pay?data=" + n + "&amp;paid=" + n + "\">快捷支付</a></p>"
                + "<p><a href=\"javascript:androidPayJSPlug.backGame()\">返回游戏</a></p>");
    }

    // ---- state helpers (called with the lock held) ----

    private User newUser(String username, String password) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.username = username;
        u.password = password;
        users.put(u.uid, u);
        return u;
    }

    private User byName(String username) {
        return users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    private User byPhone(String phone) {
        return phone.isEmpty() ? null : users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    private User liveUser(Map<String, String> p) {
        String uid = tokens.get(get(p, "token"));
        return uid != null && uid.equals(get(p, "uid")) ? users.get(uid) : null;
    }

    private Reply loggedIn(User u) throws Exception {
        String token = randomText(32);
        tokens.put(token, u.uid);
        return ok(new JSONObject().put("uid", u.uid).put("sdk_token", token).put("code", "1")
                .put("opt", settings.get("opt")));
    }

    private void makeCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code);
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private JSONObject fromSettings(String... keys) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : keys) {
            data.put(key, settings.get(key));
        }
        return data;
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    // ---- replies ----

    private Reply ok(JSONObject data) throws Exception {
        return ok(data, settings.get("msg"));
    }

    private static Reply ok(JSONObject data, Object msg) throws Exception {
        return json(new JSONObject().put("state", 1).put("msg", msg).put("data", data));
    }

    private static Reply fail(String msg) throws Exception {
        return json(new JSONObject().put("state", 0).put("msg", msg));
    }

    private static Reply json(JSONObject body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The captcha as a PNG: each digit drawn from FONT as 6x6-pixel blocks, no fonts needed. */
    private byte[] captchaPng(String text) throws IOException {
        int scale = 6, gap = 8, pad = 8;
        int width = pad * 2 + text.length() * 3 * scale + (text.length() - 1) * gap;
        int height = pad * 2 + 5 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(12) == 0 ? 0xC8C8C8 : 0xF0F0F0);
            }
        }
        int[] colors = {0x1E3A8A, 0x9D174D, 0x065F46, 0x7C2D12};
        for (int i = 0; i < text.length(); i++) {
            String glyph = FONT[text.charAt(i) - '0'];
            int left = pad + i * (3 * scale + gap);
            int top = pad + random.nextInt(5) - 2;
            for (int cell = 0; cell < 15; cell++) {
                if (glyph.charAt(cell) != '1') continue;
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        image.setRGB(left + (cell % 3) * scale + dx, top + (cell / 3) * scale + dy, colors[i % 4]);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
