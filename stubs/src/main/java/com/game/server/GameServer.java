/*
 * Stand-in for the game's server: a JDK HttpServer on 127.0.0.1 speaking the client's protocol (iv =
 * last 16 characters of path+query, AES body with that iv, JSON with "uri", answer [cipher, iv2]).
 * Users, orders, real-name results and galbera reports live in public fields so tests can read them;
 * orders are never paid here. Each request is logged as one line on stdout.
 */
package com.game.server;

import com.game.mobile.utils.AESUtil;
import com.game.mobile.utils.ToolUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {
    public static class User {
        public String name, uid, pwd, token;
        public String adult = "";
        public boolean firstLogin = true;
    }

    public static class Order {
        public String id, user, productName;
        public float amount;
        public boolean paid;
    }

    public static class RealName {
        public String uid, realName, idCard, adult;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Map<String, RealName> realNames = new ConcurrentHashMap<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    public final int port;

    private final HttpServer server;
    private final ExecutorService executor;
    private int nextOrder = 1;

    private GameServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.port = server.getAddress().getPort();
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see the port field) and starts serving. */
    public static GameServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        GameServer gs = new GameServer(http, executor);
        http.createContext("/", gs::handle);
        http.setExecutor(executor);
        http.start();
        System.out.println("GameServer listening on http://127.0.0.1:" + gs.port + "/");
        return gs;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String target = ex.getRequestURI().toString();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                if (ex.getRequestURI().getPath().endsWith("/h5/index.html")) {
                    log(ex, target, "page");
                    send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>游戏</title></head>"
                            + "<body><h1>游戏页面</h1></body></html>");
                } else {
                    log(ex, target, "404");
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                }
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (target.contains("login/logout")) {
                reply(ex, target, "login/logout", status(0, "退出成功"));
                return;
            }
            String iv = target.substring(Math.max(0, target.length() - 16));
            JsonObject req;
            try {
                req = JsonParser.parseString(AESUtil.decrypt(body, iv)).getAsJsonObject();
            } catch (Exception e) {
                reply(ex, target, "?", status(1, "请求无法解析"));
                return;
            }
            if ("sdk/jrtt".equals(str(req, "method"))) {
                Map<String, String> report = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                    report.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
                reports.add(report);
                reply(ex, target, "sdk/jrtt type " + str(req, "type"), status(0, ""));
                return;
            }
            String uri = str(req, "uri");
            if ("/pay".equals(uri)) {
                Order order = new Order();
                order.id = System.currentTimeMillis() + String.format("%04d", nextOrder++);
                order.user = str(req, "name");
                order.amount = req.has("price") ? req.get("price").getAsFloat() : 0f;
                order.productName = str(req, "product_name");
                orders.put(order.id, order);
                log(ex, target, "/pay order " + order.id + " " + order.amount);
                ex.getResponseHeaders().add("Set-Cookie", "order_id=" + order.id);
                String link = "alipays://platformapi/startapp?order_id=" + order.id;
                send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                        + "<p>" + order.productName + " ¥" + order.amount + "</p><a id=\"alipay\" href=\"" + link + "\">支付宝支付</a>"
                        + "</body></html>");
                return;
            }
            reply(ex, target, uri, answer(uri, req, base(ex, target)));
        } catch (Exception e) {
            log(ex, target, "error " + e);
            send(ex, 500, "text/plain; charset=utf-8", "error");
        }
    }

    private JsonObject answer(String uri, JsonObject req, String base) {
        switch (uri) {
            case "/register": {
                String name = str(req, "name"), pwd = str(req, "pwd");
                if (name.isEmpty() || pwd.isEmpty()) return status(1, "账号和密码不能为空");
                if (users.containsKey(name)) return status(1, "该账号已被注册");
                User user = new User();
                user.name = name;
                user.pwd = pwd;
                user.uid = String.valueOf(10001 + users.size());
                user.token = UUID.randomUUID().toString();
                users.put(name, user);
                return loginAnswer("注册成功", user);
            }
            case "/login": {
                User user = users.get(str(req, "name"));
                if (user == null || !user.pwd.equals(str(req, "pwd"))) return status(1, "账号或密码错误");
                user.firstLogin = false;
                user.token = UUID.randomUUID().toString();
                return loginAnswer("登录成功", user);
            }
            case "/pay/result": {
                Order order = orders.get(str(req, "order_id"));
                if (order == null || !order.paid) return status(1, "订单未支付");
                JsonObject a = status(0, "");
                a.addProperty("order_id", order.id);
                a.addProperty("amount", order.amount);
                a.addProperty("num", "1");
                return a;
            }
            case "/phone/code":
                return status(0, "验证码已发送");
            case "/icon":
            case "/sdk/error":
                return status(0, "");
            case "/certification": {
                String idCard = str(req, "id_card");
                String adult = adultOf(idCard);
                if (adult == null) return status(1, "身份证号码有误");
                RealName rn = new RealName();
                rn.uid = str(req, "uid");
                rn.realName = str(req, "real_name");
                rn.idCard = idCard;
                rn.adult = adult;
                realNames.put(rn.uid, rn);
                User user = userByUid(rn.uid);
                if (user != null) user.adult = adult;
                return status(0, "实名认证成功");
            }
            case "/h5/url": {
                JsonObject a = status(0, "");
                a.addProperty("url", base + "h5/index.html");
                return a;
            }
            case "/sdk/config": {
                JsonObject data = new JsonObject();
                data.addProperty("gm_url", base + "h5/index.html#gm");
                data.addProperty("gm_phone", "400-000-0000");
                data.addProperty("gm_qq", "10000");
                data.addProperty("gm_qq_group_key", "qqgroupkey");
                data.addProperty("gift_url", base + "h5/index.html#gift");
                data.addProperty("download_url", base + "h5/index.html#download");
                data.addProperty("red_bag_url", base + "h5/index.html#redbag");
                data.addProperty("strategy_url", base + "h5/index.html#strategy");
                data.addProperty("notice", "根据国家规定，游戏用户需进行实名认证。");
                data.addProperty("user_protocol", base + "h5/index.html#protocol");
                data.addProperty("channel_callback", true);
                JsonObject a = status(0, "");
                a.add("data", data);
                return a;
            }
            case "/changepwd": {
                User user = userByUid(str(req, "uid"));
                if (user == null) return status(1, "用户不存在");
                if (!user.firstLogin && !user.pwd.equals(str(req, "old_pwd"))) return status(1, "原密码错误");
                if (str(req, "new_pwd").isEmpty()) return status(1, "新密码不能为空");
                user.pwd = str(req, "new_pwd");
                return status(0, "密码修改成功");
            }
            default:
                return status(1, "未知请求");
        }
    }

    /** "1" or "0" for an 18-character id (17 digits + digit/X) with a valid birth date, else null. */
    private static String adultOf(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.plusYears(18).isAfter(LocalDate.now()) ? "0" : "1";
        } catch (Exception e) {
            return null;
        }
    }

    private User userByUid(String uid) {
        for (User u : users.values()) {
            if (u.uid.equals(uid)) return u;
        }
        return null;
    }

    private static JsonObject loginAnswer(String msg, User user) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", user.uid);
        u.addProperty("token", user.token);
        u.addProperty("adult", user.adult);
        u.addProperty("first_login", user.firstLogin);
        JsonObject a = status(0, msg);
        a.add("user", u);
        return a;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("status", status);
        a.addProperty("msg", msg);
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The client's BASE_URL: scheme, host and the path before "1" + iv. */
    private static String base(HttpExchange ex, String target) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + target.substring(0, Math.max(1, target.length() - 17));
    }

    private void reply(HttpExchange ex, String target, String what, JsonObject answer) throws IOException {
        log(ex, target, what + " -> " + answer);
        String iv2 = ToolUtil.getHttpIv();
        JsonArray array = new JsonArray();
        array.add(AESUtil.encrypt(answer.toString(), iv2));
        array.add(iv2);
        send(ex, 200, "application/json; charset=utf-8", array.toString());
    }

    private static void log(HttpExchange ex, String target, String what) {
        System.out.println("GameServer " + ex.getRequestMethod() + " " + target + " " + what);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
