/*
 * Stand-in for the app's backend, which can't be had here (HttpManager's base, location and H5
 * URLs). It answers every endpoint of api/CommonApi, SeatoApi, ShippingSpaceApi, ContainerTruckApi
 * and DriverLocationApi on one loopback port, in the HttpResultEntity envelope
 * {status "succ"/"fail", code, msg, data}, working on in-memory state; it also serves the uploaded
 * files and small H5 pages. Started in-process with SeatoServer.start(port), or by itself with main.
 */
package com.norretix.seato.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SeatoServer {

    /** A failed call: answered as status "fail" with this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A success whose msg is not the default one. */
    static final class Reply {
        final String msg;
        final Object data;

        Reply(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    static Reply ok(String msg) {
        return new Reply(msg, "");
    }

    /** A file part of a multipart request. */
    static final class Part {
        String fileName = "", contentType = "";
        byte[] bytes;
    }

    /** One request: query, form and multipart fields merged, the signed-in user if any. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String tail = "";
        Store.User user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String need(String k, String msg) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail(10000, msg);
            return v;
        }
    }

    interface Handler {
        Object run(Req r);
    }

    private static final class Route {
        final boolean auth;
        final Handler h;

        Route(boolean auth, Handler h) {
            this.auth = auth;
            this.h = h;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private SeatoServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base);
        Common.register(this, store);
        Users.register(this, store);
        Orders.register(this, store);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "seato-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 at the port given, or a free one for 0. */
    public static SeatoServer start(int port) {
        try {
            return new SeatoServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/": the base, location and H5 URL alike. */
    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last sent to this mobile (also printed to the log), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSms.get(mobile);
        }
    }

    /**
     * What the one-key login operator would know: a fresh token standing for this mobile, which
     * users/login/flash then accepts once.
     */
    public String issueFlashToken(String mobile) {
        synchronized (store) {
            String token = "flash" + store.nextId();
            store.flashTokens.put(token, mobile);
            return token;
        }
    }

    /**
     * What the pay provider's notice would do: completes the latest open WeChat or Alipay trade of
     * this order. Without this call (or an Alipay result 9000) such an order stays unpaid.
     */
    public boolean completePayment(String orderCode) {
        synchronized (store) {
            return Orders.completeTrade(store, orderCode);
        }
    }

    /** The user's balance, e.g. "10000.00", or null for an unknown mobile. */
    public String balance(String mobile) {
        synchronized (store) {
            Store.User u = store.users.get(mobile);
            return u == null ? null : Store.money(u.balance);
        }
    }

    public boolean isRegistered(String mobile) {
        synchronized (store) {
            return store.users.containsKey(mobile);
        }
    }

    /** The status of a shipping-space or container-truck order, or null for an unknown code. */
    public Integer orderStatus(String orderCode) {
        synchronized (store) {
            Store.Rec o = store.find("shipOrders", "order_code", orderCode);
            if (o == null) o = store.find("truckOrders", "order_code", orderCode);
            return o == null ? null : Store.num(o.get("status"));
        }
    }

    /**
     * A copy of one table's records as JSON text, e.g. "feedback", "events", "addresses",
     * "bankCards", "payers", "follows", "offers", "redPackets", "invoices", "messages", "records",
     * "shipOrders", "truckOrders", "trades", "webLogins", "uploads".
     */
    public String records(String table) {
        synchronized (store) {
            return gson.toJson(store.t(table));
        }
    }

    void on(String method, String path, boolean auth, Handler h) {
        routes.put(method + " " + path, new Route(auth, h));
    }

    /** A route whose path ends in one variable segment, e.g. "v1/log/event/" + {Path}. */
    void onPrefix(String method, String prefix, boolean auth, Handler h) {
        prefixRoutes.put(method + " " + prefix, new Route(auth, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod().toUpperCase();
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            byte[] file;
            synchronized (store) {
                file = "GET".equals(method) ? store.files.get(path) : null;
            }
            if (file != null) {
                send(ex, 200, contentType(path), file);
                return;
            }
            String page = Common.h5(store, path, r);
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(method + " " + path);
            for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                if (route == null && (method + " " + path).startsWith(e.getKey())) {
                    route = e.getValue();
                    r.tail = path.substring(e.getKey().length() - method.length() - 1);
                }
            }
            if (route == null) {
                sendJson(ex, 404, envelope("fail", 40400, "接口不存在: " + path, ""));
                return;
            }
            Object out;
            synchronized (store) {
                r.user = store.tokens.get(r.s("token"));
                if (route.auth && r.user == null) {
                    throw new Fail(10001, r.s("token").isEmpty() ? "请先登录" : "登录已失效，请重新登录");
                }
                out = route.h.run(r);
            }
            Reply reply = out instanceof Reply ? (Reply) out : new Reply("操作成功", out);
            sendJson(ex, 200, envelope("succ", 200, reply.msg, reply.data));
        } catch (Fail f) {
            sendJson(ex, 200, envelope("fail", f.code, f.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope("fail", 50000, "服务器错误: " + e, ""));
        } finally {
            ex.close();
        }
    }

    private JsonElement envelope(String status, int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", strip(gson.toJsonTree(data)));
        return o;
    }

    /** Drops the internal "_" keys from what goes out. */
    private static JsonElement strip(JsonElement e) {
        if (e.isJsonObject()) {
            List<String> drop = new ArrayList<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().startsWith("_")) drop.add(en.getKey());
                else strip(en.getValue());
            }
            for (String k : drop) e.getAsJsonObject().remove(k);
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) strip(x);
        }
        return e;
    }

    private void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!k.isEmpty()) into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Enough of multipart/form-data: fields into p (JSON-quoted strings unquoted), files into files. */
    private void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = head.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                Part part = new Part();
                part.fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                part.contentType = head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*") ? head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "";
                part.bytes = value;
                r.files.put(name, part);
            } else {
                String text = new String(value, StandardCharsets.UTF_8);
                if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) text = gson.fromJson(text, String.class);
                r.p.put(name, text);
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Starts on the port given (or a free one), prints the base URL and serves until stopped. */
    public static void main(String[] args) throws InterruptedException {
        SeatoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[seato-server] listening on " + server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
