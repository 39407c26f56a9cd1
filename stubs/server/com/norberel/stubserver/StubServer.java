/*
 * Serves the app's JSON API from an HTTP server on a free loopback port, with all state held in
 * memory. The constructor merges the top-level keys of every stub-data*.json beside DATA_FILE in
 * file name order, so a later file's key replaces an earlier one's; it then registers each area's
 * routes and starts serving. serve() parses the query, where the first value of a repeated key
 * wins, records the request and takes the first matching route. Unless that route is RAW, handle()
 * checks the md5 sign, then the session, then the token, and wraps the handler's result or Fail in
 * the {code, message, data, sessionId} envelope. A missing or unknown session on a SESSION or
 * LOGIN route creates a fresh session whose id the error envelope carries. A Fail from a RAW
 * handler, or any RuntimeException, becomes a plain-text 500. route() keeps patterns that start
 * with a {param} after every fixed path, so fixed paths match first.
 */
package com.norberel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own server (the /mapi API that eat/global/net/*ApiService.java and
 * imgcofig/ImageApiService.java describe), which can't be had. A small HTTP server on loopback,
 * its state in memory, seeded from stub-data.json beside it. Every answer uses the app's envelope
 * {code, message:[{code, message, params}], data, sessionId}; code 0 is success. It checks the
 * public parameters the app sends: sessionId (1010 missing, 1012 unknown; both hand out a new
 * session), token (1013 missing where a login is needed, 1015 unknown) and the md5 sign that
 * CommonInterceptor makes with the app's placeholder key.
 * The endpoints are registered by the area classes (GlobalApi, ...).
 */
public final class StubServer {

    public static final File DATA_FILE = new File("stubs/server/stub-data.json");
    // CommonInterceptor.PRIVATEKEY
    static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    // 接口的访问要求; RAW answers without envelope and checks
    public static final int RAW = -1, OPEN = 0, SESSION = 1, LOGIN = 2;

    public static final int CODE_SIGN_ERROR = 1001;
    public static final int CODE_SESSIONID_NO = 1010;
    public static final int CODE_SESSIONID_INVALID = 1012;
    public static final int CODE_TOKEN_NO = 1013;
    public static final int CODE_TOKEN_INVALID = 1015;
    public static final int CODE_PARAM_ERROR = 1002;

    /** The server of the latest start(). */
    public static StubServer current;

    public interface Handler {
        Object handle(Req req) throws Fail;
    }

    /** An error answer: its message may hold ${name} placeholders filled from params. */
    public static final class Fail extends Exception {
        public final int code;
        public final Map<String, String> params = new LinkedHashMap<>();

        public Fail(int code, String message, String... keyValues) {
            super(message);
            this.code = code;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }

        /** Further messages of the same answer (one per item, say), after this one. */
        public final List<Fail> more = new ArrayList<>();
    }

    /** A successful answer (code 0) that carries messages too, e.g. a sold-out product's code. */
    public static final class Reply {
        public final Object data;
        public final List<Fail> messages;

        public Reply(Object data, List<Fail> messages) {
            this.data = data;
            this.messages = messages;
        }
    }

    /** A non-envelope answer (files, images). */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final class CartItem {
        public long productId;
        public long storeId;
        public int count;
        public boolean checked = true;
        public String purchaseSourcePath;
    }

    public static final class Session {
        public final String id;
        public String memberId;
        public final List<CartItem> cart = new ArrayList<>();

        Session(String id) {
            this.id = id;
        }
    }

    public static final class Req {
        public final String method, path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final Map<String, String> pathParams = new LinkedHashMap<>();
        public final String body;
        public Session session;
        /** The logged-in member from data.members, or null. */
        public JsonObject member;

        Req(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String q(String name) {
            String v = query.get(name);
            return v != null ? v : pathParams.get(name);
        }

        public long qLong(String name, long def) {
            String v = q(name);
            try {
                return v == null || v.isEmpty() ? def : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double qDouble(String name, double def) {
            String v = q(name);
            try {
                return v == null || v.isEmpty() ? def : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public JsonObject json() throws Fail {
            try {
                JsonElement e = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(CODE_PARAM_ERROR, "参数错误");
            }
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int access;
        final Handler handler;

        Route(String method, String pattern, int access, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.access = access;
            this.handler = handler;
        }

        boolean matches(Req req) {
            String[] p = req.path.split("/");
            if (!method.equals(req.method) || p.length != parts.length) return false;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < p.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), p[i]);
                } else if (!parts[i].equals(p[i])) {
                    return false;
                }
            }
            req.pathParams.putAll(params);
            return true;
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The seeded data; the handlers change it in place. */
    public final JsonObject data;
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** token -> memberId */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Every request, in arrival order. */
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public StubServer() throws IOException {
        // stub-data.json, then each area's stub-data-*.json beside it, their top-level keys merged
        data = new JsonObject();
        File[] files = DATA_FILE.getParentFile().listFiles((dir, name) -> name.startsWith("stub-data") && name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        GlobalApi.register(this);
        CatalogueApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        AccountApi.register(this);
        HomeApi.register(this);
        LocationApi.register(this);
        http.start();
    }

    /** Starts a new server, with fresh state, on a free loopback port. */
    public static int start() {
        if (current != null) {
            current.stop();
        }
        try {
            current = new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return current.port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String pattern, int access, Handler handler) {
        // a pattern that starts with a {param} (the images) comes after every fixed path
        int i = routes.size();
        while (!pattern.startsWith("/{") && i > 0 && routes.get(i - 1).parts[1].startsWith("{")) i--;
        routes.add(i, new Route(method, pattern, access, handler));
    }

    public synchronized Session newSession() {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(s.id, s);
        return s;
    }

    /** Binds a member to the session and hands out a new token. */
    public synchronized String login(Session session, String memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        session.memberId = memberId;
        tokens.put(token, memberId);
        return token;
    }

    /** The latest request to the path, or null. */
    public Req lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) return requests.get(i);
        }
        return null;
    }

    public JsonObject member(String memberId) {
        for (JsonElement e : data.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("memberId").getAsString().equals(memberId)) return e.getAsJsonObject();
        }
        return null;
    }

    public JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                // The first value counts, as for HttpUrl.queryParameter in the app's sign.
                query.putIfAbsent(k, v);
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), query, headers,
                new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        requests.add(req);

        Route route = null;
        for (Route r : routes) {
            if (r.matches(req)) {
                route = r;
                break;
            }
        }
        if (route == null) {
            send(ex, new Raw(404, "text/plain", ("no route " + req.method + " " + req.path).getBytes(StandardCharsets.UTF_8)));
            return;
        }
        Object result;
        try {
            result = route.access == RAW ? route.handler.handle(req) : handle(route, req);
        } catch (Fail | RuntimeException e) {
            e.printStackTrace();
            send(ex, new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
            return;
        }
        if (result instanceof Raw) {
            send(ex, (Raw) result);
        } else {
            send(ex, new Raw(200, "application/json;charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Checks sign, session and token, runs the handler, and wraps its answer in the envelope. */
    private JsonObject handle(Route route, Req req) {
        try {
            checkSign(req);
            String sid = req.q("sessionId");
            req.session = sid == null || sid.isEmpty() ? null : sessions.get(sid);
            if (route.access >= SESSION && req.session == null) {
                Session fresh = newSession();
                return envelope(sid == null || sid.isEmpty()
                        ? new Fail(CODE_SESSIONID_NO, "缺少会话")
                        : new Fail(CODE_SESSIONID_INVALID, "会话已失效"), null, fresh.id);
            }
            String token = req.q("token");
            if (token != null && !token.isEmpty()) {
                String memberId = tokens.get(token);
                if (memberId == null) {
                    if (req.session != null) req.session.memberId = null;
                    return envelope(new Fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录"), null, sid);
                }
                req.member = member(memberId);
            }
            if (route.access == LOGIN && req.member == null) {
                throw new Fail(CODE_TOKEN_NO, "请先登录");
            }
            Object data = route.handler.handle(req);
            return envelope(null, data, req.session != null ? req.session.id : sid);
        } catch (Fail f) {
            return envelope(f, null, req.session != null ? req.session.id : req.q("sessionId"));
        }
    }

    private JsonObject envelope(Fail fail, Object data, String sessionId) {
        JsonObject o = new JsonObject();
        o.addProperty("code", fail == null ? 0 : fail.code);
        JsonArray messages = new JsonArray();
        List<Fail> all = new ArrayList<>();
        if (fail != null) {
            all.add(fail);
            all.addAll(fail.more);
        } else if (data instanceof Reply) {
            all.addAll(((Reply) data).messages);
            data = ((Reply) data).data;
        }
        for (Fail f : all) {
            JsonObject m = new JsonObject();
            m.addProperty("code", f.code);
            m.addProperty("message", f.getMessage());
            m.add("params", gson.toJsonTree(f.params));
            messages.add(m);
        }
        o.add("message", messages);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        o.addProperty("sessionId", sessionId);
        return o;
    }

    /** md5 over the sorted query parameters, timestamp included, then "key=" and the key. */
    private void checkSign(Req req) throws Fail {
        Map<String, String> sorted = new TreeMap<>(req.query);
        String sign = sorted.remove("sign");
        if (sign == null) throw new Fail(CODE_SIGN_ERROR, "签名错误");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(PRIVATE_KEY);
        if (!md5(s.toString()).equalsIgnoreCase(sign)) throw new Fail(CODE_SIGN_ERROR, "签名错误");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.contentType);
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
