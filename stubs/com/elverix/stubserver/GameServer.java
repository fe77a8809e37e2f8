/*
 * Stand-in for the game's server (API hosts, gateway, push collect): a plain JDK HTTP server on
 * 127.0.0.1 that answers in the client's envelope, keeping what it is sent in memory.
 *
 * USAGE
 *   GameServer server = GameServer.start();   // once per JVM; later calls return the same server.
 *       It also sets the one host setting (system property "gluon.server" = server.baseUrl(), read by
 *       ApiUrlBuilder.host), so ApiUrlBuilder.buildApiUrl("user/update") = baseUrl + "/v1/user/update",
 *       the gateway = baseUrl + "/gateway/v1/...", push collect = baseUrl + "/gateway/v1/push/collect".
 *
 *   Paths: each part writes stubs/com/elverix/stubserver/<Part>Paths.java with
 *       public static void register(GameServer s) { s.route("user/detail", req -> ...); }
 *   and adds its class name to PARTS below (one line). An API path is written without "/v1/"
 *   ("user/detail"); any other path is written without its leading slash ("gateway/v1/ucenter/getDmpId").
 *
 *   route(path, Handler): the handler gets a Request and returns the `output` (JSONObject, JSONArray,
 *       String, number or null); the answer is HTTP 200 {"status":1,"data":ENC({"output":..,"next":N})}
 *       where ENC = PayloadUtils.encode and N = req.next (set it in the handler, default 0).
 *       throw new ApiError(code, message) -> {"status":0,"data":ENC({"output":{"err_op_code":code,"message":..}})}
 *       (code -7 = token expired).  throw new HttpStatus(500) -> a bare HTTP status answer.
 *   routeRaw(path, RawHandler): the handler returns the whole body text itself (no envelope), e.g.
 *       the gateway's {"data":"<dmpid>"}.
 *   Request: path, method ("GET"/"POST"), params (query, form or multipart text fields, URL-decoded;
 *       the client's common params are among them: user_id, token, uuid, sign ...), files (multipart
 *       file parts by field name: Upload.fileName, Upload.bytes), userId() = params "user_id" (the
 *       caller as the client identifies it), param(k), param(k, default), intParam(k, default).
 *   Files: putFile(name, bytes) serves bytes at fileUrl(name) = baseUrl + "/files/" + name (plain GET,
 *       Content-Length set); an unknown path or file answers 404.
 *   State (shared by all parts): users (id -> JSONObject; user(id) gets or creates {"uid":id}),
 *       state (a generic map for parts' own data). hits(path) counts the requests a path received;
 *       reset() clears users, state, files and counts (routes stay).
 */
package com.elverix.stubserver;

import com.elverix.framework.utils.PayloadUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameServer {

    /** Classes whose static register(GameServer) adds a part's paths; missing names are skipped. */
    private static final String[] PARTS = {
            "com.elverix.stubserver.NetPaths",
            "com.elverix.stubserver.LoginPaths",
            "com.elverix.stubserver.FarmPaths",
            "com.elverix.stubserver.SocialPaths",
            "com.elverix.stubserver.DeityPaths",
            "com.elverix.stubserver.GamesPaths",
            "com.elverix.stubserver.MessagePaths",
            "com.elverix.stubserver.MomentPaths",
            "com.elverix.stubserver.PushPaths",
            "com.elverix.stubserver.MainPaths",
    };

    /** The one setting read by ApiUrlBuilder.host: base URL replacing the given hosts. */
    public static final String HOST_PROPERTY = "gluon.server";

    private static GameServer instance;

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public interface RawHandler {
        String handle(Request request) throws Exception;
    }

    /** An API error: status 0 with err_op_code. */
    public static final class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A bare HTTP status answer (no envelope). */
    public static final class HttpStatus extends RuntimeException {
        public final int status;

        public HttpStatus(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public static final class Request {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        /** The answer's "next" field. */
        public int next;

        Request(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String userId() {
            return params.get("user_id");
        }

        public String param(String key) {
            return params.get(key);
        }

        public String param(String key, String defaultValue) {
            String value = params.get(key);
            return value != null ? value : defaultValue;
        }

        public int intParam(String key, int defaultValue) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }
    }

    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> rawRoutes = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final HttpServer http;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
    }

    /** Starts the server once and points the client's hosts at it. */
    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                GameServer server = new GameServer();
                for (String name : PARTS) {
                    Class<?> part;
                    try {
                        part = Class.forName(name, true, GameServer.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    part.getMethod("register", GameServer.class).invoke(null, server);
                }
                // Started from a daemon thread, so that the dispatcher thread is a daemon too and
                // the server never keeps a JVM alive.
                Thread starter = new Thread(server.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = server;
            } catch (Exception e) {
                throw new RuntimeException("stand-in server did not start", e);
            }
        }
        System.setProperty(HOST_PROPERTY, instance.baseUrl());
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void routeRaw(String path, RawHandler handler) {
        rawRoutes.put(path, handler);
    }

    public JSONObject user(String id) {
        return users.computeIfAbsent(id, k -> {
            JSONObject user = new JSONObject();
            try {
                user.put("uid", k);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return user;
        });
    }

    public String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileUrl(name);
    }

    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    public void reset() {
        users.clear();
        state.clear();
        files.clear();
        hits.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String key = path.startsWith("/v1/") ? path.substring(4) : path.substring(1);
            hits.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
            if (key.startsWith("files/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] file = files.get(key.substring(6));
                if (file == null) {
                    answer(exchange, 404, new byte[0]);
                } else {
                    answer(exchange, 200, file);
                }
                return;
            }
            Handler handler = routes.get(key);
            RawHandler rawHandler = rawRoutes.get(key);
            if (handler == null && rawHandler == null) {
                answer(exchange, 404, new byte[0]);
                return;
            }
            Request request = parse(exchange, key);
            String body;
            try {
                if (rawHandler != null) {
                    body = rawHandler.handle(request);
                } else {
                    Object output = handler.handle(request);
                    JSONObject data = new JSONObject();
                    data.put("output", output == null ? JSONObject.NULL : output);
                    data.put("next", request.next);
                    body = envelope(1, data);
                }
            } catch (ApiError e) {
                JSONObject output = new JSONObject();
                output.put("err_op_code", e.code);
                output.put("message", e.getMessage());
                body = envelope(0, new JSONObject().put("output", output));
            }
            answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        } catch (HttpStatus e) {
            answer(exchange, e.status, new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String envelope(int status, JSONObject data) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("status", status);
        body.put("data", PayloadUtils.encode(data.toString()));
        return body.toString();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Request parse(HttpExchange exchange, String key) throws IOException {
        Request request = new Request(key, exchange.getRequestMethod());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(urlDecode(k), urlDecode(v));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                request.files.put(name, new Upload(fileName, content));
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String attribute) {
        String marker = " " + attribute + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + attribute + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
