// Stand-in: the server replacement for the servers the code calls (login, passport, billing, install
// report, the RSDK framework's access-token and order servers), on the JDK's HttpServer. The network
// layer and the RSDK stand-in reach it through the system property riversdk.server, with the host the
// code named in the X-Host header; it routes by that host + path.
// It checks each request's sign with the game's SECRETKEY as the code builds it and keeps accounts,
// binds, migrate codes, orders and deliveries in memory.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RiverServer {
    private static final String PROPERTY = "riversdk.server";
    /** The channel the billing sign holds but the request does not send (meta-data RiverSDK.PublishPlatform). */
    private static final String CHANNEL_ID = "googlePlay";
    private static final String[][] PLATFORMS = {{"GP", "google"}, {"FB", "facebook"}, {"TW", "twitter"}};

    private interface Endpoint {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** One account; binds maps GP/FB/TW to {platform user key, name}. */
    private static class Account {
        String uid, loginAccount, loginToken, gameToken = "", timeStamp = "";
        String serverId, roleId, roleName;
        final Map<String, String[]> binds = new HashMap<>();
    }

    private final HttpServer http;
    private final String secretKey;
    private final Random random = new Random();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> platformUsers = new HashMap<>();
    private final Set<String> unbound = new HashSet<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, String[]> migrateCodes = new HashMap<>();
    private final List<Map<String, String>> installs = new ArrayList<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> deliveries = new ArrayList<>();
    private final Map<String, String> rsdkUsers = new HashMap<>();
    private boolean thirdPaymentOpen;
    private int seq;

    /** Starts on a free port of 127.0.0.1 with the SECRETKEY of core.config.SDKConfig. */
    public static RiverServer start() {
        try {
            return start((String) Class.forName("com.lanrato.riversdk.core.config.SDKConfig")
                    .getField("SECRETKEY").get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no SDKConfig.SECRETKEY", e);
        }
    }

    public static RiverServer start(String secretKey) {
        try {
            RiverServer server = new RiverServer(secretKey);
            System.setProperty(PROPERTY, "http://127.0.0.1:" + server.http.getAddress().getPort());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private RiverServer(String secretKey) throws IOException {
        this.secretKey = secretKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        routes.put("track.example/install", p -> install(p));
        routes.put("login.example/direct_login", p -> directLogin(p));
        routes.put("login.example/migrate_code", p -> migrateLogin(p));
        routes.put("passport.example/add_server", p -> addServer(p));
        routes.put("billing.example/isMobileOpen2", p -> paymentStatus(p));
        routes.put("billing.example/google_play/submit", p -> submitOrder(p));
        routes.put("billing.example/google_play/callback", p -> deliver(p));
        routes.put("rsdk-server.example/user/access_token", p -> accessToken(p));
        routes.put("rsdk-server.example/pay/order", p -> rsdkOrder(p));
        for (String[] platform : PLATFORMS) {
            routes.put("login.example/" + platform[1], p -> platformLogin(platform[0], p));
            routes.put("passport.example/" + platform[1] + "/bind", p -> bind(platform[0], p));
            routes.put("passport.example/" + platform[1] + "/unbind", p -> unbind(platform[0], p));
        }
        http.start();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(PROPERTY);
    }

    // ---- switches and inspection for tests ----

    /** The next {@code times} requests to host+path (e.g. "billing.example/google_play/callback") get HTTP 503. */
    public synchronized void refuse(String hostPath, int times) {
        refusals.put(hostPath, times);
    }

    /** Requests received (refused ones included) for host+path. */
    public synchronized int requests(String hostPath) {
        return requestCounts.getOrDefault(hostPath, 0);
    }

    /** isMobileOpen2 answers 1 (third-party payment open) only when set; default closed. */
    public synchronized void setThirdPaymentOpen(boolean open) {
        thirdPaymentOpen = open;
    }

    /** A platform token (Facebook accessToken, Twitter authToken) the platform no longer accepts. */
    public synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** Issues a migrate code for the account: {code, password}; it works for one login. */
    public synchronized String[] issueMigrateCode(String uid) {
        String[] entry = {"MC" + (++seq) + hex(4), hex(4), uid};
        migrateCodes.put(entry[0], entry);
        return new String[]{entry[0], entry[1]};
    }

    public synchronized int accountCount() {
        return accounts.size();
    }

    /** UID, LOGIN_ACCOUNT, bind fields as the login data has them, serverId/roleId/roleName; null if none. */
    public synchronized Map<String, String> account(String uid) {
        Account a = accounts.get(uid);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new HashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : userData(a).entrySet()) {
            m.put(e.getKey(), e.getValue().getAsString());
        }
        m.put("serverId", a.serverId);
        m.put("roleId", a.roleId);
        m.put("roleName", a.roleName);
        return m;
    }

    public synchronized List<Map<String, String>> installReports() {
        return new ArrayList<>(installs);
    }

    /** An order of google_play/submit or of the RSDK order server (field "server": billing | rsdk). */
    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId) == null ? null : new HashMap<>(orders.get(orderId));
    }

    public synchronized int orderCount() {
        return orders.size();
    }

    /** Accepted deliveries (google_play/callback), one per order. */
    public synchronized List<Map<String, String>> deliveries() {
        return new ArrayList<>(deliveries);
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Host");
        String hostPath = (host == null ? "" : host) + exchange.getRequestURI().getPath();
        requestCounts.merge(hostPath, 1, Integer::sum);
        int status = 200;
        Object reply;
        Endpoint endpoint = routes.get(hostPath);
        if (endpoint == null) {
            status = 404;
            reply = fail("no such endpoint " + hostPath, null);
        } else if (refusals.getOrDefault(hostPath, 0) > 0) {
            refusals.merge(hostPath, -1, Integer::sum);
            status = 503;
            reply = fail("service unavailable", null);
        } else {
            try {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                reply = endpoint.handle(params);
            } catch (Exception e) {
                status = 500;
                reply = fail(String.valueOf(e), null);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- replies, signs ----

    private static JsonObject reply(int result, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject ok(String msg, JsonObject data) {
        return reply(1, msg, data);
    }

    private static JsonObject fail(String msg, String errorCode) {
        JsonObject data = null;
        if (errorCode != null) {
            data = new JsonObject();
            data.addProperty("ERROR_CODE", errorCode);
        }
        return reply(0, msg, data);
    }

    /** A field as the client's string concatenation has it: an absent (null) field reads "null". */
    private static String v(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "null";
    }

    private boolean signed(Map<String, String> p, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return md5(sb.toString()).equals(p.get("sign"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static final JsonObject SIGN_ERROR = fail("sign error", "2");

    // ---- accounts ----

    private Account newAccount(String prefix) {
        Account a = new Account();
        a.uid = String.valueOf(100000 + accounts.size() + 1);
        a.loginAccount = prefix + a.uid;
        a.loginToken = hex(16);
        accounts.put(a.uid, a);
        return a;
    }

    private Account byLoginName(String loginName) {
        for (Account a : accounts.values()) {
            if (a.loginAccount.equals(loginName)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject bindData(Account a) {
        JsonObject data = new JsonObject();
        for (String[] platform : PLATFORMS) {
            String[] bind = a.binds.get(platform[0]);
            data.addProperty("IS_BIND_" + platform[0], bind == null ? "0" : "1");
            data.addProperty(platform[0] + "_NAME", bind == null ? "" : bind[1]);
            data.addProperty(platform[0] + "_ACCOUNT", bind == null ? "" : bind[0].substring(3));
        }
        return data;
    }

    private JsonObject userData(Account a) {
        JsonObject data = bindData(a);
        data.addProperty("UID", a.uid);
        data.addProperty("LOGIN_ACCOUNT", a.loginAccount);
        data.addProperty("LOGIN_TOKEN", a.loginToken);
        data.addProperty("GAME_TOKEN", a.gameToken);
        data.addProperty("TIMESTAMP", a.timeStamp);
        return data;
    }

    /** A login: a new game token and time for the account, its data in the reply. */
    private JsonObject loggedIn(Account a) {
        a.timeStamp = String.valueOf(System.currentTimeMillis());
        a.gameToken = md5(a.uid + a.timeStamp + hex(8));
        return ok("login success", userData(a));
    }

    // ---- endpoints ----

    private Object install(Map<String, String> p) {
        if (!signed(p, v(p, "gameId"), v(p, "deviceId"), v(p, "timeStamp"), secretKey)) {
            return SIGN_ERROR;
        }
        installs.add(new HashMap<>(p));
        return ok("success", null);
    }

    private Object directLogin(Map<String, String> p) {
        String loginId = p.get("loginId");
        if (!signed(p, v(p, "loginId"), v(p, "gameCode"), v(p, "timeStamp"), secretKey)) {
            return SIGN_ERROR;
        }
        if (loginId == null || loginId.isEmpty()) {
            return fail("loginId is empty", "3");
        }
        String uid = devices.get(loginId);
        Account a = uid == null ? newAccount("guest") : accounts.get(uid);
        devices.put(loginId, a.uid);
        return loggedIn(a);
    }

    /** The user key of a platform login or bind request: "GP:"/"FB:"/"TW:" + the platform's user. */
    private static String platformUser(String platform, Map<String, String> p) {
        // The raw token text is the platform user key. Real Google ID tokens are signed JWTs that
        // differ on each sign-in and name the user in their sub claim. So here an account is
        // reached again only by sending the same token string.
        String id = "GP".equals(platform) ? p.get("idToken") : "FB".equals(platform) ? p.get("businessToken") : p.get("authToken");
        return id == null || id.isEmpty() ? null : platform + ":" + id;
    }

    private boolean platformSigned(String platform, Map<String, String> p, String loginPart) {
        String gameCode = v(p, "gameCode"), ts = v(p, "timeStamp");
        if ("GP".equals(platform)) {
            return signed(p, v(p, "code"), v(p, "idToken"), loginPart, gameCode, ts, secretKey);
        }
        if ("FB".equals(platform)) {
            return signed(p, v(p, "appId"), v(p, "businessToken"), v(p, "accessToken"), loginPart, gameCode, ts, secretKey);
        }
        return signed(p, v(p, "authToken"), v(p, "authSecret"), loginPart, gameCode, ts, secretKey);
    }

    /** Facebook 190 / Twitter 89 when the platform no longer accepts the token. */
    private JsonObject expired(String platform, Map<String, String> p) {
        if ("FB".equals(platform) && expiredTokens.contains(p.get("accessToken"))) {
            return fail("facebook token expired", "190");
        }
        if ("TW".equals(platform) && expiredTokens.contains(p.get("authToken"))) {
            return fail("twitter token expired", "89");
        }
        return null;
    }

    private Object platformLogin(String platform, Map<String, String> p) {
        if (!platformSigned(platform, p, "")) {
            return SIGN_ERROR;
        }
        String user = platformUser(platform, p);
        JsonObject expired = expired(platform, p);
        if (user == null || expired != null) {
            return user == null ? fail("platform user is empty", "3") : expired;
        }
        String uid = platformUsers.get(user);
        if (uid == null && unbound.contains(user)) {
            // The platform account was unbound from its game account.
            return fail("this account is not bound", "1");
        }
        Account a = uid == null ? newAccount(platform.toLowerCase()) : accounts.get(uid);
        if (uid == null) {
            a.binds.put(platform, new String[]{user, user.substring(3)});
            platformUsers.put(user, a.uid);
        }
        return loggedIn(a);
    }

    private Object migrateLogin(Map<String, String> p) {
        if (!signed(p, v(p, "code"), v(p, "loginId"), v(p, "gameCode"), v(p, "timeStamp"), secretKey)) {
            return SIGN_ERROR;
        }
        String[] entry = migrateCodes.get(p.get("code"));
        if (entry == null || !entry[1].equals(p.get("pw"))) {
            return fail("migrate code or password is wrong", "4");
        }
        migrateCodes.remove(entry[0]);
        Account a = accounts.get(entry[2]);
        // The account moves to this device: its guest login now reaches this account.
        if (p.get("loginId") != null && !p.get("loginId").isEmpty()) {
            devices.put(p.get("loginId"), a.uid);
        }
        return loggedIn(a);
    }

    /** The account of loginName + loginToken, or null. */
    private Account session(Map<String, String> p) {
        Account a = byLoginName(p.get("loginName"));
        return a != null && a.loginToken.equals(p.get("loginToken")) ? a : null;
    }

    private Object bind(String platform, Map<String, String> p) {
        if (!platformSigned(platform, p, v(p, "loginName") + v(p, "loginToken"))) {
            return SIGN_ERROR;
        }
        Account a = session(p);
        String user = platformUser(platform, p);
        JsonObject expired = expired(platform, p);
        if (a == null) {
            return fail("login expired, please log in again", "5");
        } else if (user == null || expired != null) {
            return user == null ? fail("platform user is empty", "3") : expired;
        } else if (a.binds.containsKey(platform)) {
            return fail("this game account is already bound", "6");
        } else if (platformUsers.containsKey(user)) {
            return fail("this platform account is bound to another game account", "7");
        }
        a.binds.put(platform, new String[]{user, user.substring(3)});
        platformUsers.put(user, a.uid);
        unbound.remove(user);
        return ok("bind success", bindData(a));
    }

    private Object unbind(String platform, Map<String, String> p) {
        if (!signed(p, v(p, "loginName"), v(p, "loginToken"), v(p, "gameCode"), v(p, "timeStamp"), secretKey)) {
            return SIGN_ERROR;
        }
        Account a = session(p);
        if (a == null) {
            return fail("login expired, please log in again", "5");
        } else if (!a.binds.containsKey(platform)) {
            return fail("this game account is not bound", "8");
        }
        String user = a.binds.remove(platform)[0];
        platformUsers.remove(user);
        unbound.add(user);
        return ok("unbind success", bindData(a));
    }

    private Object addServer(Map<String, String> p) {
        if (!signed(p, v(p, "loginName"), v(p, "timeStamp"), secretKey)) {
            return SIGN_ERROR;
        }
        Account a = byLoginName(p.get("loginName"));
        if (a == null) {
            return fail("user not found", "5");
        }
        a.serverId = p.get("gameServerId");
        a.roleId = p.get("roleId");
        a.roleName = p.get("roleName");
        JsonObject data = new JsonObject();
        data.addProperty("UID", a.uid);
        data.addProperty("gameServerId", a.serverId);
        data.addProperty("roleId", a.roleId);
        data.addProperty("roleName", a.roleName);
        return ok("success", data);
    }

    private Object paymentStatus(Map<String, String> p) {
        Account a = byLoginName(p.get("loginAccount"));
        String userId = a == null ? "null" : a.uid;
        if (!signed(p, secretKey, v(p, "gameId"), v(p, "serverId"), v(p, "roleLevel"), CHANNEL_ID, userId,
                v(p, "productId"), v(p, "timeStamp"))) {
            return SIGN_ERROR;
        }
        return thirdPaymentOpen ? ok("open", new JsonObject()) : fail("third-party payment is closed", null);
    }

    private Object submitOrder(Map<String, String> p) {
        if (!signed(p, secretKey, v(p, "gameId"), v(p, "serverId"), v(p, "loginAccount"), v(p, "productId"),
                v(p, "cpOrderId"), v(p, "localMoney"), v(p, "localCurrency"), v(p, "timeStamp"))) {
            return SIGN_ERROR;
        }
        Account a = byLoginName(p.get("loginAccount"));
        if (a == null || !a.uid.equals(p.get("userId"))) {
            return fail("user not found", "5");
        }
        if (p.get("productId") == null || p.get("productId").isEmpty()) {
            return fail("productId is empty", "3");
        }
        String orderId = "GP" + System.currentTimeMillis() + (++seq);
        Map<String, String> order = new HashMap<>(p);
        order.remove("sign");
        order.put("server", "billing");
        order.put("orderId", orderId);
        order.put("status", "created");
        orders.put(orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        return ok("success", data);
    }

    private Object deliver(Map<String, String> p) {
        if (!signed(p, secretKey, v(p, "purchaseData"), v(p, "dataSignature"), v(p, "orderId"), v(p, "timeStamp"))) {
            return SIGN_ERROR;
        }
        Map<String, String> order = orders.get(p.get("orderId"));
        if (order == null || !"billing".equals(order.get("server"))) {
            return fail("order not found", "9");
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(p.get("purchaseData")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("purchase data is invalid", "10");
        }
        // The Google Play stand-in signs a purchase with Base64(SHA-256(purchase data)).
        if (!signature(p.get("purchaseData")).equals(p.get("dataSignature"))) {
            return fail("purchase signature is invalid", "12");
        }
        if (!order.get("productId").equals(str(purchase, "productId", order.get("productId")))
                || !order.get("orderId").equals(str(purchase, "developerPayload", order.get("orderId")))
                || !"0".equals(str(purchase, "purchaseState", "0"))) {
            return fail("purchase does not match the order", "11");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.get("orderId"));
        data.addProperty("productId", order.get("productId"));
        if ("delivered".equals(order.get("status"))) {
            return ok("already delivered", data);
        }
        order.put("status", "delivered");
        Map<String, String> delivery = new HashMap<>(p);
        delivery.remove("sign");
        deliveries.add(delivery);
        return ok("delivered", data);
    }

    private static String signature(String data) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    // ---- RSDK framework server: replies {"code":0,"data":{...}}, failures {"code":1,"msg"} ----

    private static JsonObject rsdk(JsonObject data, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", data == null ? 1 : 0);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private Object accessToken(Map<String, String> p) {
        Account a = accounts.get(p.get("pid"));
        String sign = p.get("sign") == null ? "" : URLDecoder.decode(p.get("sign"), StandardCharsets.UTF_8);
        if (a == null || a.gameToken.isEmpty() || !a.gameToken.equals(sign) || !a.timeStamp.equals(p.get("login_time"))) {
            return rsdk(null, "invalid login");
        }
        String id = rsdkUsers.get(a.uid);
        if (id == null) {
            id = "RS" + (700000 + rsdkUsers.size() + 1);
            rsdkUsers.put(a.uid, id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pid", id);
        data.addProperty("pid_prefix", v(p, "sdkserver_name") + "_");
        data.addProperty("user_type", v(p, "user_type"));
        return rsdk(data, "success");
    }

    private Object rsdkOrder(Map<String, String> p) {
        if (!rsdkUsers.containsValue(p.get("user_id"))) {
            return rsdk(null, "unknown user");
        }
        for (String key : new String[]{"price", "role_id", "server_id", "product_id", "product_name", "product_count"}) {
            if (p.get(key) == null || p.get(key).isEmpty()) {
                return rsdk(null, key + " is empty");
            }
        }
        try {
            if (Double.parseDouble(p.get("price")) <= 0 || Integer.parseInt(p.get("product_count")) < 1) {
                return rsdk(null, "bad price or count");
            }
        } catch (NumberFormatException e) {
            return rsdk(null, "bad price or count");
        }
        String orderId = "RO" + System.currentTimeMillis() + (++seq);
        Map<String, String> order = new HashMap<>(p);
        order.put("server", "rsdk");
        order.put("orderId", orderId);
        orders.put(orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        return rsdk(data, "success");
    }
}
